package com.ralvovex.videocamillusionpro;

import android.view.View;

import com.ralvovex.camera.CameraPreview;
import com.ralvovex.camera.IllusionOption;
import com.ralvovex.camera2.CameraHelper;

/**
 * Increase the zoom level.
 */
final class IncreaseValueListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	IncreaseValueListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		CameraPreview cameraView = activity.cameraView;
		IllusionOption cameraOptions = cameraView.cameraConfig.getSelectedCamera();
		if(cameraOptions.zoomSupported)
		{
			// zoomIndex never goes past maxZoom, the highest zoom step. At that step,
			// further presses change nothing.
			if(cameraOptions.maxZoom>cameraOptions.zoomIndex)
			{
				cameraOptions.zoomIndex++;
				CameraHelper.setZoom(cameraView.camera, cameraOptions.zoomIndex);
			}
		}
		// The label is refreshed on every press, even when the zoom did not change.
		activity.zoomRatioTextView.setText(activity.cameraView.cameraConfig.getSelectedCamera().getZoomLabel());

	}
}
