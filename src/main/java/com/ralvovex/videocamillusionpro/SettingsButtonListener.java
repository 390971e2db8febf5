/*
 * On a press, stops a recording that is saving frames before opening settings, so settings open
 * only after frame saving has ended.
 */
package com.ralvovex.videocamillusionpro;

import android.util.Log;
import android.view.View;

import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

final class SettingsButtonListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	SettingsButtonListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.i("vid", "SETTINGS PRESSED");
		if (MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
			MovieRecorder.getInstance().stopRecording();
		}
		activity.openSettings();
	}
}
