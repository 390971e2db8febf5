/*
 * Hides the player's top bar only when the animation ends, so the bar stays visible while it runs.
 * INVISIBLE, unlike GONE, keeps the bar's layout space.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;
import android.view.animation.Animation;

final class PlayerFadeOutListener implements Animation.AnimationListener
{
    private PlayerActivity activity;

    PlayerFadeOutListener(PlayerActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationEnd(Animation animation) {
        activity.topBar.setVisibility(View.INVISIBLE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
