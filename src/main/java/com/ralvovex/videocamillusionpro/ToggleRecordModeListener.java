/*
 * Opens or closes the speed button group, but only while the shared MovieRecorder is STOPPED; in
 * any other state it shows a toast instead. Before flipping speedExpanded, it collapses the zoom
 * and memory groups and redraws each one it closes.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

/**
 * Toggle the speed buttons.
 */
final class ToggleRecordModeListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	ToggleRecordModeListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		
		RecordState state = MovieRecorder.getInstance().state;
		if (state != RecordState.STOPPED) {

			activity.showToast(activity.getString(R.string.camera_no_speed_recording));
		}
		else
		{
			if (activity.zoomExpanded) {
				activity.zoomExpanded = false;
				activity.updateZoomButtons();
			}
			if (activity.memExpanded) {
				activity.memExpanded = false;
				activity.updateMemButtons();
			}
			

			activity.speedExpanded = !activity.speedExpanded;
			activity.updateSpeedButtons();		
		}
	}
}
