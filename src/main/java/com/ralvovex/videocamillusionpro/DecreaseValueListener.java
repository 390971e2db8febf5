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
		IllusionOption cameraOptions = cameraView.cameraConfig.getSelectedCamera();
		if(cameraOptions.zoomSupported)
		{
			// zoomIndex stops at 0. Presses at the lowest step leave the zoom unchanged.
			if(cameraOptions.zoomIndex>0)
			{
				cameraOptions.zoomIndex--;
				CameraHelper.setZoom(cameraView.camera, cameraOptions.zoomIndex);
			}
		}
		// Refreshed on every press, including when zoomSupported is false.
		activity.zoomRatioTextView.setText(activity.cameraView.cameraConfig.getSelectedCamera().getZoomLabel());

	}
}
