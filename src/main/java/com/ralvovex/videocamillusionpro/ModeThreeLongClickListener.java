/*
 * A long press saves the current settings into memory slot 2 and highlights it. The toast counts
 * slots from one, so slot 2 reads as 3.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ModeThreeLongClickListener implements
		View.OnLongClickListener {
	private VideoillusionActivity activity;

	ModeThreeLongClickListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View view) {
		activity.selectedMem = 2;
		activity.savePreset(activity.selectedMem);
		activity.updateMemBackgrounds();
		activity.showToast(activity.getString(R.string.camera_recorded_mem)
				+ " 3");
		return true;
	}
}
