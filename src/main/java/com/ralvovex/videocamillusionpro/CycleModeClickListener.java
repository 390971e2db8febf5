package com.ralvovex.videocamillusionpro;

import android.view.View;

final class CycleModeClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	CycleModeClickListener(VideoillusionActivity act) {

		activity = act;
	}

	@Override
	public final void onClick(View v) {
		// The camera and illusion modes alternate, and the illusion config mode returns to the
		// camera. Any other mode is left unchanged.
		if (activity.mode == VideoillusionActivity.MODE_CAMERA) {
			activity.setMode(VideoillusionActivity.MODE_ILLUSION);
		} else if (activity.mode == VideoillusionActivity.MODE_ILLUSION) {

			activity.setMode(VideoillusionActivity.MODE_CAMERA);
		} else if (activity.mode == VideoillusionActivity.MODE_ILLUSION_CONFIG) {

			activity.setMode(VideoillusionActivity.MODE_CAMERA);
		}

	}
}
