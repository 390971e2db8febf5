/*
 * A long press saves the current settings into memory slot 1 and highlights it. The toast counts
 * slots from one, so slot 1 reads as 2.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ModeOneLongClickListener implements View.OnLongClickListener {
	private VideoillusionActivity activity;

	ModeOneLongClickListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View view)
	{
		activity.selectedMem = 1;
		activity.savePreset(activity.selectedMem);
		activity.updateMemBackgrounds();
		activity.showToast(activity.getString(R.string.camera_recorded_mem)
				+ " 2");
		return true;
	}
}
