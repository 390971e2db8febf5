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
				
		IllusionOption rotate = camera.cameraConfig.getSelectedIllusion();
		
		// Only an option with flipped set toggles mode. The flash button is updated from mode
		// either way.
		if (rotate.flipped) {
			// Toggle between the two modes
			if (rotate.mode==1) {
				// Any mode other than 1, including 2, becomes 1.
				rotate.mode =0;
			} else {
				rotate.mode = 1;
			}

			camera.applyFlash();			

		}
		VideoillusionActivity.setFlashMode(activity, activity.cameraView.cameraConfig.getSelectedIllusion().mode);

	}
}
