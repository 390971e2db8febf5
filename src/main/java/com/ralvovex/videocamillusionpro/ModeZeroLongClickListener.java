/*
 * A long press saves the current settings into memory slot 0 and highlights it. The toast counts
 * slots from one, so slot 0 reads as 1.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class ModeZeroLongClickListener implements
		View.OnLongClickListener {
	private VideoillusionActivity activity;

	ModeZeroLongClickListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View view)
	{
		activity.selectedMem = 0;
		activity.savePreset(activity.selectedMem);
		activity.updateMemBackgrounds();
		activity.showToast(activity.getString(R.string.camera_recorded_mem)
				+ " 1");
		return true;
	}
}
