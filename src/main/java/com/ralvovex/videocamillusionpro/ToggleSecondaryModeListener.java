/*
 * Toggles the memory button group in any recorder state. It first collapses the zoom and speed
 * groups and redraws each one it closes, then flips memExpanded and redraws the memory buttons.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

/**
 * Toggle the memory buttons.
 */
final class ToggleSecondaryModeListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	ToggleSecondaryModeListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
		if (activity.zoomExpanded) {
			activity.zoomExpanded = false;
			activity.updateZoomButtons();
		}
	
		
		if (activity.speedExpanded) {
			activity.speedExpanded = false;
			activity.updateSpeedButtons();
		}

		activity.memExpanded = !activity.memExpanded;
		activity.updateMemButtons();
		
	}
}
