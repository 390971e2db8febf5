package com.ralvovex.videocamillusionpro;

import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.ralvovex.camera.IllusionList;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

/**
 * Switch the camera.
 */
final class SwitchCameraClickListener implements View.OnClickListener {

	private VideoillusionActivity activity;

	SwitchCameraClickListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		Log.i("vid", "CHANGE CAMERA PRESSED");
		// While stopped, the camera switches freely. While frames are being saved, it switches
		// only if both cameras have equal preview sizes. In any other state the press does
		// nothing.
		if (MovieRecorder.getInstance().state == RecordState.STOPPED) {
			activity.cameraView.switchCamera();
		} else if (MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
			// Can switch if two cameras have the same resolution
			boolean canSwitch = false;
			IllusionList cameraConfig = activity.cameraView.cameraConfig;
			if (cameraConfig.cameras.size() >= 2) {
				Point pC0 = cameraConfig.cameras.elementAt(0).getPreviewSize();
				Point pC1 = cameraConfig.cameras.elementAt(1).getPreviewSize();

				// Compares both coordinates. 640x480 against 640x480 is true, and 640x480 against
				// 480x640 is false.
				canSwitch = pC0.equals(pC1.x, pC1.y);

			}

			if (canSwitch) {
				activity.cameraView.switchCamera();

			} else {
				activity.showToast(activity.getString(R.string.camera_no_switch));
			}

		}
	}
}
