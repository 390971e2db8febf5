/*
 * Makes PlayerActivity's top bar VISIBLE when the show slide ends. Start and repeat do nothing,
 * and the animating flag is left unchanged.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;
import android.view.animation.Animation;

final class ShowBarAnimationListener  implements Animation.AnimationListener{


	private PlayerActivity activity;
	
	ShowBarAnimationListener(PlayerActivity act) {
		super();
		this.activity = act;
	}
	@Override
	public void onAnimationEnd(Animation arg0) {
		activity.topBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
	
};
