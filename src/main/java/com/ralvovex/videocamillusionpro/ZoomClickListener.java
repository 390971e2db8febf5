/*
 * Toggles the zoom button group for the selected camera, or shows a no-zoom toast when that camera
 * has zoomSupported false. Unlike the other group toggles, it flips zoom first and collapses the
 * speed and memory groups afterward.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

import com.ralvovex.camera.IllusionOption;

/**
 * Toggle the zoom buttons.
 */
final class ZoomClickListener implements View.OnClickListener {


	private VideoillusionActivity activity;

	ZoomClickListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		IllusionOption cameraOptions = activity.cameraView.cameraConfig.getSelectedCamera();
		if(!cameraOptions.zoomSupported)
		{
		
				activity.showToast(activity.getString(R.string.camera_no_zoom));		
		}
		else
		{
			activity.zoomExpanded = !activity.zoomExpanded;
		
			activity.updateZoomButtons();
			
			if (activity.speedExpanded) {
				activity.speedExpanded = false;
				activity.updateSpeedButtons();
			}
			if (activity.memExpanded) {
				activity.memExpanded = false;
				activity.updateMemButtons();
			}
		}
	}
}
