/*
 * When pressed, ends a recording that is saving frames, then asks the system to open an app store
 * details page.
 */
package com.ralvovex.videocamillusionpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

final class GoProButtonListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	GoProButtonListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.i("vid", "PRO PRESSED");
		// Only the SAVING_FRAMES state triggers a stop, and other recorder states are left as they
		// are.
		if (MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
			MovieRecorder.getInstance().stopRecording();
		}
		Activity context = activity;
		// Any failure to start the intent, such as no app handling market links, is caught and
		// ignored, so the press then only stops recording.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.example.cameraapp")));
		} catch (Exception e) {
		}
	}
}
