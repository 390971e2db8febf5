/*
 * Exposes one SQLite table of video records through ContentResolver calls, using the table and
 * schema from VideoDbHelper. insert returns the base URI with the new row id appended and notifies
 * observers. query and delete treat a non-empty last path segment as an _ID filter. openFile looks
 * up the row's DATA column by querying through the content resolver, then opens that path
 * read-only. update and getType do nothing.
 */
package com.ralvovex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class CustomContentProvider extends ContentProvider 
{
	/**
	 * The base URI has no path segment, so its last segment is null and it addresses the whole
	 * table; an appended id addresses one row.
	 */
	public static final Uri CONTENT_URI = Uri.parse ("content://com.ralvovex.provider.CustomContentProvider");
	private VideoDbHelper dbHelper;
	private SQLiteDatabase database;

	@Override
	public int delete (Uri uri, String where, String[] whereArgs) 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase ();
		if (uri.getLastPathSegment () != null)
		{
			where = DatabaseUtils.concatenateWhere (where, MediaStore.MediaColumns._ID + "=?");
			whereArgs = DatabaseUtils.appendSelectionArgs (whereArgs, new String[] {uri.getLastPathSegment ()});
		}
		int count = db.delete (VideoDbHelper.VIDEO_TABLE, where, whereArgs);
		// Observers are notified even when no row matched.
		getContext ().getContentResolver ().notifyChange (uri, null);
		return count;
	}

	@Override
	public String getType (Uri uri) 
	{
		return null;
	}

	@Override
	public Uri insert (Uri uri, ContentValues values) 
	{
		database = dbHelper.getWritableDatabase ();
		// SQLite returns -1 when the insert fails, which the check below turns into an exception.
		long rowID = database.insert (VideoDbHelper.VIDEO_TABLE, "", values);
		//si el row id es mayor a cero, la insercion se efectuo correctamente
		if (rowID > 0) 
		{
			Uri realUri = ContentUris.appendId (CONTENT_URI.buildUpon (), rowID).build ();
			getContext ().getContentResolver ().notifyChange (realUri, null);
			return realUri;
		}
		throw new SQLException ("Failed to insert row into " + uri);

	}

	@Override
	public boolean onCreate() 
	{
		dbHelper = new VideoDbHelper (getContext ());
		// Always true, because the helper was just constructed; the database itself is only opened
		// on the first get...Database call.
		return (dbHelper == null ? false : true);
	}

    /**
     * Open a file that exists somewhere in your file system
     */
	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode) throws FileNotFoundException 
	{
        //Get the official path from data table
        String videoPath = null;
        Log.i ("vid","recibo file Uri: "+uri);
        Cursor cursor = getContext ().getContentResolver ().query (uri, null, MediaStore.MediaColumns._ID + "=" + uri.getLastPathSegment (), null, null);
        Log.i ("vid","cursor.getCount() "+cursor.getCount ());
        try
        {
        	// If no row matches, moveToFirst fails and getString throws; the catch leaves
        	// videoPath null, which becomes a FileNotFoundException below.
        	cursor.moveToFirst ();
            videoPath = cursor.getString (cursor.getColumnIndexOrThrow (MediaStore.MediaColumns.DATA));
        }
        catch (Exception e)
        {
        	Log.i ("vid","exception: "+e);
        }
        cursor.close ();
        if (videoPath == null) throw new FileNotFoundException ("No file for " + uri);
        
        Log.i ("vid","starting file "+videoPath);
        File file = new File (videoPath);
        Log.i ("vid","file exist "+file.exists ());
        // Always opened read-only, whatever mode the caller asked for.
        return ParcelFileDescriptor.open (file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder ();
		SQLiteDatabase db = dbHelper.getReadableDatabase ();

		//set the table
		sqLiteQueryBuilder.setTables (VideoDbHelper.VIDEO_TABLE);
		Log.i ("vid","Uri real "+uri);
		Cursor c;
		
		// Unlike delete, an id in the URI replaces the caller's selection and arguments instead of
		// being combined with them.
		if (uri.getLastPathSegment () != null)
		{
			Log.i ("vid","selection NOT NULL "+uri.getLastPathSegment ());
			String select = MediaStore.MediaColumns._ID + "=?";
			c = sqLiteQueryBuilder.query 
				       (db, projection, select, new String[] {uri.getLastPathSegment ()},	
				        null, null, sortOrder);
		}
		else
		{
			Log.i ("vid","selection NULL");
			c = sqLiteQueryBuilder.query 
				       (db, projection, selection, selectionArgs,	
				        null, null, sortOrder);
		}
		//register to watch a content URI for changes
		c.setNotificationUri (getContext ().getContentResolver (), uri);
		// getCount makes the cursor run the query here rather than on first access.
		Log.i ("vid","Cursor size "+c.getCount ());
		return c;
	}

	@Override
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		// No row is ever changed, and 0 is always reported.
		return 0;
	}

}
