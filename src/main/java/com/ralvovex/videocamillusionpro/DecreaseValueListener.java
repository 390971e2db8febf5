package com.ralvovex.videocamillusionpro;

import android.view.View;

import com.ralvovex.camera.CameraPreview;
import com.ralvovex.camera.IllusionOption;
import com.ralvovex.camera2.CameraHelper;

/**
 * Decrease the zoom level.
 */
final class DecreaseValueListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	DecreaseValueListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		CameraPreview cameraView = activity.cameraView;
		IllusionOption retate = cameraView.cameraConfig.getSelectedIllusion();
		if(retate.hasLabels)
		{
			// labelIndex stops at 0. Presses at the lowest step leave the zoom unchanged.
			if(retate.labelIndex>0)
			{
				retate.labelIndex--;
				CameraHelper.setZoom(cameraView.camera, retate.labelIndex);
			}
		}
		// Refreshed on every press, including when hasLabels is false.
		activity.zoomRatioTextView.setText(activity.cameraView.cameraConfig.getSelectedIllusion().getZoomLabel());

	}
}
