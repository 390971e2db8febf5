/*
 * Forwards each click on its view to increaseSpeed of the VideoillusionActivity given to the
 * constructor.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

/**
 * Capture button pressed.
 */
final class CaptureClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	CaptureClickListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
		activity.increaseSpeed();

	}
}
