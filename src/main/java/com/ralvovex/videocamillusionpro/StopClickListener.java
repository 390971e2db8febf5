/*
 * Calls reset on the PlayerActivity's VideoPlayer each time the stop button is pressed, the same
 * call onDestroy makes.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class StopClickListener implements View.OnClickListener {

	private PlayerActivity activity;
	StopClickListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
		activity.player.reset();
		
	
	}
}
