/*
 * On a press, ends a recording that is saving frames, pauses the camera view and opens the message
 * dialog on page 1.
 */
package com.ralvovex.videocamillusionpro;

import android.util.Log;
import android.view.View;

import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

final class InfoButtonListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	InfoButtonListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.i("vid", "INFO PRESSED");
		if (MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
			MovieRecorder.getInstance().stopRecording();
		}
		// The camera view stays paused after this until other code clears the flag.
		activity.cameraView.paused = true;
		// Type 1 picks the content, so it must be set before showPage().
		activity.messageDialog.content.currentPage = 1;
		activity.messageDialog.content.showPage();
		// The dialog is shown last, after its page is filled.
		activity.messageDialog.show();
	}
}
