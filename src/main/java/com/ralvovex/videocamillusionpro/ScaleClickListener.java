/*
 * Advances the PlayerActivity's VideoPlayer to its next scale mode on each press of the scale
 * button.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ScaleClickListener implements View.OnClickListener {

	private PlayerActivity activity;
	ScaleClickListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
		activity.player.nextScaleMode();
		
	
	}
}
