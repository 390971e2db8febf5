/*
 * A tap selects memory slot 0, loads its preset, then refreshes the illusion labels and the slot
 * backgrounds.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ModeZeroClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	ModeZeroClickListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.selectedMem = 0;
		activity.loadPreset(activity.selectedMem);
		activity.updateIllusionLabels();
		activity.updateMemBackgrounds();
	}
}
