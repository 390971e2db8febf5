package com.ralvovex.videocamillusionpro;

import android.view.View;

import com.ralvovex.camera.CameraPreview;
import com.ralvovex.camera.IllusionOption;

final class RotateClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	RotateClickListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		final CameraPreview camera = activity.cameraView;
				
		IllusionOption cameraOptions = camera.cameraConfig.getSelectedCamera();
		
		// Only a camera with hasFlash set toggles flashMode. The flash button is updated from
		// flashMode either way.
		if (cameraOptions.hasFlash) {
			// Toggle between the two modes
			if (cameraOptions.flashMode==1) {
				// Any mode other than 1, including 2, becomes 1.
				cameraOptions.flashMode =0;
			} else {
				cameraOptions.flashMode = 1;
			}

			camera.applyFlash();			

		}
		VideoillusionActivity.setFlashMode(activity, activity.cameraView.cameraConfig.getSelectedCamera().flashMode);

	}
}
