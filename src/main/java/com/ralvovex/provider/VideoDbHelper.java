/*
 * Creates and versions videos.db for the provider. onCreate builds the single "video" table,
 * naming its columns with the MediaStore constants that the provider filters and reads by (_ID,
 * DATA). onUpgrade drops the table and rebuilds it, so every stored row is lost on a version
 * change.
 */
package com.ralvovex.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

final class VideoDbHelper extends SQLiteOpenHelper 
{
	static final String VIDEO_TABLE = "video";
	private static final String DATABASE_NAME = "videos.db";
	private static final int DATABASE_VERSION = 1;
	
	//se crea el helper
	VideoDbHelper (Context context) 
	{
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//Create the videos schema
	public final void onCreate (SQLiteDatabase db) 
	{
		// _ID is an autoincrement primary key, so successful inserts return positive row ids,
		// which the provider's insert check relies on.
		String CREATE_VIDEOS_TABLE = "CREATE TABLE " + VIDEO_TABLE + " (" + MediaColumns._ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MediaColumns.DATA + " TEXT, "
		+ MediaColumns.DISPLAY_NAME + " TEXT, " + MediaColumns.SIZE + " INTEGER, " + MediaColumns.MIME_TYPE
		+ " TEXT, " + MediaColumns.DATE_ADDED + " INTEGER, " + MediaColumns.DATE_MODIFIED + " INTEGER, "
		+ VideoColumns.TITLE + " TEXT, " + VideoColumns.DURATION + " INTEGER, " + VideoColumns.DESCRIPTION + " TEXT, " + VideoColumns.DATE_TAKEN + " INTEGER)";

		Log.i ("vid","CREATE TABLE "+CREATE_VIDEOS_TABLE);
		db.execSQL (CREATE_VIDEOS_TABLE);
	}
	

	public final void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// The schema is rebuilt from scratch rather than migrated, so any existing records are
		// discarded.
		db.execSQL ("DROP TABLE IF EXISTS " + VIDEO_TABLE);
		onCreate (db);
	}
}
