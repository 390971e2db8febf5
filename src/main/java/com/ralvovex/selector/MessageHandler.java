/*
 * Carries out file actions that arrive as messages: what 1 renames a video in the app's folder
 * under external storage, and what 2 deletes one. When the file operation succeeds, it also
 * removes the cached thumb kept for the old name. It then removes any provider entry for the old
 * path and reloads the adapter's file list, notifying it so the rows redraw. The one exception is
 * a rename whose target already exists: that case only shows a toast. The adapter builds this
 * handler and passes it to its delete and rename dialogs.
 */
package com.ralvovex.selector;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.videocamillusionpro.R;

import java.io.File;

/**
 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread that
 * creates the adapter, and handleMessage runs on that thread.
 */
final class MessageHandler extends Handler {

	private VideoListAdapter adapter;

	MessageHandler(VideoListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public final void handleMessage(Message msg) {
		boolean result;
		switch (msg.what) {
		case 1: // rename
			// msg.obj must be a two-element array holding the old name first and the new name
			// second.
			String files[] = (String[]) msg.obj;
			String mOldName = files[0];
			String mNewName = files[1];
			Log.i("vid", "rename from "+mOldName+" to "+mNewName);
			// The extension is appended here, so a requested name "trip" is checked and saved as
			// "trip.mov".
			mNewName += ".mov";
			File mFileNetVideoNew = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + mNewName);
			// If the target already exists, nothing is renamed and the list is not reloaded; the
			// user only sees a toast.
			if (mFileNetVideoNew.exists()) {
				adapter.showMessage(adapter.activity.getString(R.string.selector_error_rename_exist));
			} else {
				File mFileNetVideoOld = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + mOldName);
				try {
					// A failed rename leaves the thumb and the stored entry of the old file.
					if (mFileNetVideoOld.exists() && mFileNetVideoOld.renameTo(mFileNetVideoNew)) {
						Log.i("vid", "Rename OK");
						// The size is read from the renamed file, which keeps the old length, so
						// the thumb key is the old name followed by that size, the same
						// name-then-size form getView uses. For example, "a.mov" of 1000 bytes
						// gives MediaUtils.md5 of "a.mov1000".
						long size = mFileNetVideoNew.length();
						File mFileNetIcon = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/"
								+ MediaUtils.md5(mOldName + size));
						if (mFileNetIcon.exists()) {
							mFileNetIcon.delete();
							Log.i("vid", "Delete thumb OK");
						} else {
							Log.i("vid", "Delete thumb error " + mOldName);
						}
						// The provider entry is looked up under the old path, and any match is
						// deleted so it no longer points at the moved file.
						String id = MediaUtils.findVideoId(adapter.activity,MediaUtils.getExternalStoragePath() + "/Videocamillusion/"+ mOldName);
						if (id == null) {
							Log.i("vid", "Not in DB");
						} else {
							Log.i("vid", "Deleted from DB " + MediaUtils.deleteVideoById(adapter.activity, id));
						}
					} 
				} catch (Exception e) {
					Log.i("vid", "Rename error");
				}
				// The list is reloaded whether the rename succeeded, failed or threw, so the rows
				// follow the folder's current contents.
				adapter.files = MediaUtils.listMovVideos(MediaUtils.getExternalStoragePath() + "/Videocamillusion/");
				adapter.notifyDataSetChanged();
			}
			break;
		case 2: // delete selected file
			// msg.obj is the bare file name as it appears in the list.
			String mFileName = (String) msg.obj;
			result = false;
			long size = 0;
			File mFileNetVideo = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + mFileName);
			if (mFileNetVideo.exists()) {
				// The length must be read before delete, because File.length returns 0 for a
				// missing file and the thumb key would then not match the one getView built.
				size = mFileNetVideo.length();
				mFileNetVideo.delete();
				Log.i("vid", "Delete ok " + mFileName);
				result = true;
			} else {
				Log.i("vid", "Delete error " + mFileName);
			}
			if (result) {
				// delete thumb
				File mFileNetIcon = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/"
						+ MediaUtils.md5(mFileName + size));
				if (mFileNetIcon.exists()) {
					mFileNetIcon.delete();
					Log.i("vid", "Delete thumb OK");
				} else {
					Log.i("vid", "Delete thumb error " + mFileName);
				}
			}
			// delete from database
			String id = MediaUtils.findVideoId(adapter.activity, MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + mFileName);
			if (id == null) {
				Log.i("vid", "Not in DB");
			} else {
				Log.i("vid", "Deleted from DB " + MediaUtils.deleteVideoById(adapter.activity, id));
			}
			adapter.files = MediaUtils.listMovVideos(MediaUtils.getExternalStoragePath() + "/Videocamillusion/");
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
