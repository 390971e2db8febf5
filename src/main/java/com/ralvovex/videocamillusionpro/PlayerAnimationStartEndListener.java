/*
 * Tracks an animation on the player screen: the activity's animating flag is true from start to
 * end, and the bottom bar is made visible when it finishes.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;
import android.view.animation.Animation;

final class PlayerAnimationStartEndListener implements
		Animation.AnimationListener {
	private PlayerActivity activity;

	PlayerAnimationStartEndListener(PlayerActivity activity) {
		this.activity = activity;
	}

	public final void onAnimationEnd(Animation animation) {
		activity.bottomBar.setVisibility(View.VISIBLE);
		activity.animating = false;
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		activity.animating = true;
	}
}
