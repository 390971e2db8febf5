/*
 * Closes the player screen on each press by calling finish on the PlayerActivity passed to the
 * constructor.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private PlayerActivity activity;
	BackClickListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
			
					activity.finish();
				
				
				
	
	}
}
