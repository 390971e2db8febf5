package com.ralvovex.videocamillusionpro;

import android.widget.Toast;

import com.ralvovex.camera2.MediaUtils;

/**
 * Delete the videos thumbnails.
 */
final class DeleteThumbRunnable implements Runnable {

	/**
	 * Click listener from the "Delete video thumbnails" button.
	 */
	private SettingsUpdateClickListener listener;

	/**
	 * Constructor.
	 * 
	 * @param delete The listener.
	 */
	DeleteThumbRunnable(SettingsUpdateClickListener delete) {
		listener = delete;
	}

	@Override
	public final void run() {
		// Reset at the end of run, after the toast is shown.
		listener.activity.deleting = true;
		// Clear directory to remove previous thumbs
		MediaUtils.clearDirectory(MediaUtils.getExternalStoragePath()
				+ "/Videocamillusion/.thumb/");

		SettingsActivity activity = listener.activity;
		String toastMessage = listener.activity.getString(R.string.config_delete_video_thumb_ok);

		int duration = Toast.LENGTH_SHORT;
		// Reuses the activity's Toast, so this text replaces any message it is already showing.
		activity.toast.setDuration(duration);

		activity.toast.setText(toastMessage);
		activity.toast.show();
		listener.activity.deleting = false;
	}
}
