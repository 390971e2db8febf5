package com.ralvovex.videocamillusionpro;

import android.content.DialogInterface;

/**
 * Clears paused once this dialog closes, however it was closed.
 */
final class SelectDialogDismissListener implements
		DialogInterface.OnDismissListener {
	private VideoillusionActivity activity;

	SelectDialogDismissListener(VideoillusionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.cameraView.paused = false;
	}
}
