/*
 * A tap selects memory slot 1, loads its preset, then refreshes the illusion labels and the slot
 * backgrounds.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ModeOneClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	ModeOneClickListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.selectedMem = 1;
		activity.loadPreset(activity.selectedMem);
		activity.updateIllusionLabels();
		activity.updateMemBackgrounds();
	}
}
