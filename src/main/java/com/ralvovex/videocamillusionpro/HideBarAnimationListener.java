/*
 * Tracks the slide-out of the player's bottom bar. It raises PlayerActivity's animating flag when
 * the animation starts, and when it ends it makes the bar INVISIBLE and clears the flag.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;
import android.view.animation.Animation;

final class HideBarAnimationListener implements Animation.AnimationListener
{

private PlayerActivity activity;
	
	HideBarAnimationListener(PlayerActivity act) {
		super();
		this.activity = act;
	}
	@Override
	public void onAnimationEnd(Animation arg0) {
		
		activity.bottomBar.setVisibility(View.INVISIBLE);
		activity.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.animating =true;
		
	}
	
};
