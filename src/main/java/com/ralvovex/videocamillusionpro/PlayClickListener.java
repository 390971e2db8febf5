/*
 * Forwards each press of the play button to play on the VideoPlayer held by PlayerActivity.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {

	private PlayerActivity activity;
	PlayClickListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
		activity.player.play();
			
				
				
	
	}
}
