/*
 * A tap selects memory slot 2, loads its preset, then refreshes the illusion labels and the slot
 * backgrounds.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ModeTwoClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	ModeTwoClickListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.selectedMem = 2;
		activity.loadPreset(activity.selectedMem);
		activity.updateIllusionLabels();
		activity.updateMemBackgrounds();
	}
}
