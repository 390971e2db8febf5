package com.ralvovex.videocamillusionpro;

import android.view.View;

final class CycleModeClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	CycleModeClickListener(VideoillusionActivity act) {

		activity = act;
	}

	@Override
	public final void onClick(View v) {
		// Modes 0 and 1 alternate and mode 2 returns to 0. Any other mode is left unchanged.
		if (activity.mode == 0) {
			activity.setMode(1);
		} else if (activity.mode == 1) {

			activity.setMode(0);
		} else if (activity.mode == 2) {

			activity.setMode(0);
		}

	}
}
