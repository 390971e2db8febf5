/*
 * Opens the video list screen, MoviesSelectorActivity, from the camera screen. It first stops the
 * shared MovieRecorder if that recorder is saving frames.
 */
package com.ralvovex.videocamillusionpro;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

/**
 * Open the video gallery.
 */
final class GalleryClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	GalleryClickListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {

		Log.i("vid", "GALLERY PRESSED");
			// A recording that is saving frames is stopped before the gallery starts. In any other
			// recorder state the gallery opens directly.
			if (MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
				MovieRecorder.getInstance().stopRecording();
			}
			// open gallery
			Intent intent = new Intent(activity.getApplicationContext(),
					MoviesSelectorActivity.class);
			activity.startActivity(intent);
	
	}
}
