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
		IllusionOption retate = cameraView.cameraConfig.getSelectedIllusion();
		if(retate.hasLabels)
		{
			// labelIndex never goes past level, so level is the highest zoom step. At that step,
			// further presses change nothing.
			if(retate.level>retate.labelIndex)
			{
				retate.labelIndex++;
				CameraHelper.setZoom(cameraView.camera, retate.labelIndex);
			}
		}
		// The label is refreshed on every press, even when the zoom did not change.
		activity.zoomRatioTextView.setText(activity.cameraView.cameraConfig.getSelectedIllusion().getZoomLabel());

	}
}
