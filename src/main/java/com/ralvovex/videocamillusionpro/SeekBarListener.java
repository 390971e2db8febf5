/*
 * Seeks the player only when the user moves the bar. Progress set in code by PlayerHandler arrives
 * with fromUser false, so those updates do not seek again.
 */
package com.ralvovex.videocamillusionpro;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private PlayerActivity activity;

	SeekBarListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			activity.player.seekTo(progress);
		}

	}
		@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
