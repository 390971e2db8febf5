/*
 * Android calls a dismiss listener after a cancel as well as after a dismiss, so either way of
 * closing resumes the camera view.
 */
package com.ralvovex.videocamillusionpro;

import android.content.DialogInterface;

/**
 * Clears paused whenever this dialog is dismissed.
 */
final class OptionDialogDismissListener implements
		DialogInterface.OnDismissListener {
	private VideoillusionActivity activity;

	OptionDialogDismissListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final void onDismiss(DialogInterface dialog) {
		activity.cameraView.paused = false;
	}
}
