package com.ralvovex.videocamillusionpro;

import android.graphics.Point;
import android.view.View;

import com.ralvovex.recorder.MovieRecorder;

/**
 * Starts recording when clicked.
 */
final class ResolutionClickListener implements View.OnClickListener {
	private VideoillusionActivity activity;

	ResolutionClickListener(VideoillusionActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		int width;
		int height;
		
		// Record at the resolution of the selected camera
		Point p = activity.cameraView.cameraConfig.getSelectedCamera().getPreviewSize();
		
		width = p.x;
		height = p.y;
		// The size comes straight from the preview size. 640 x 480 gives width 640 and height
		// 480.
		MovieRecorder.getInstance().startRecording(width, height);
	}
}
