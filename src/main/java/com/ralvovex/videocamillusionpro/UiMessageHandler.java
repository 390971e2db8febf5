/*
 * Applies numbered messages to the video activity's views and state. The what code picks the
 * action: apply or show a selection (1, 2), switch mode (3, 4), start or finish a recording (5,
 * 6), set counter or debug text (7, 10), reset (8, 9) or report errors (11, 12). For codes 1 to 3,
 * arg1 names the category: 0 filter, 1 effect, 2 mask. Unknown codes do nothing.
 */
package com.ralvovex.videocamillusionpro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ralvovex.algorithm.Image;
import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.video.reader.VideoReader;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

import java.io.File;

final class UiMessageHandler extends Handler {
	private VideoillusionActivity activity;

	UiMessageHandler(VideoillusionActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		// Code 1 stores arg2 as the index for the category in arg1. Labels refresh and the dialog
		// closes even when arg1 is unknown.
		case 1:
			switch (message.arg1) {
			case 0:
				activity.cameraView.filterIndex = message.arg2;
				break;
			case 1:
				activity.cameraView.effectIndex = message.arg2;
				// Only an effect change flags Image for rebuild.
				Image.needsRebuild = true;
				break;
			case 2:
				Log.i("vid", "selected " + message.arg2);
				activity.cameraView.maskIndex = message.arg2;
				// Picking a mask also turns maskReady off.
				activity.cameraView.maskReady = false;
			}
			activity.updateIllusionLabels();
			activity.selectDialog.cancel();
			break;
		// Code 2 loads the dialog with the current index and title, then shows it. The preview is
		// paused only while the recorder is STOPPED. An unknown arg1 shows the dialog unchanged.
		case 2:
			switch (message.arg1) {
			case 0:
				activity.selectDialog.updateSelection(0,
						activity.cameraView.filterIndex, activity
								.getString(R.string.select_filter));
				break;
			case 1:
				activity.selectDialog.updateSelection(1,
						activity.cameraView.effectIndex, activity
								.getString(R.string.select_effect));
				break;
			case 2:
				activity.selectDialog.updateSelection(2,
						activity.cameraView.maskIndex, activity
								.getString(R.string.select_mask));
			}
			if (MovieRecorder.getInstance().state == RecordState.STOPPED) {
				activity.cameraView.paused = true;
			}
			activity.selectDialog.show();
			break;
		case 3:
			// arg1 outside 0 to 2 keeps the old icon, but MODE_ILLUSION_CONFIG is still set.
			switch (message.arg1) {
			case 0:
				activity.modeView.setIllusion(activity.cameraView.getSelectedItem(0));
				break;
			case 1:
				activity.modeView.setIllusion(activity.cameraView.getSelectedItem(1));
				break;
			case 2:
				activity.modeView.setIllusion(activity.cameraView.getSelectedItem(2));
				break;
			}
			activity.setMode(VideoillusionActivity.MODE_ILLUSION_CONFIG);
			break;
		case 4:
			activity.setMode(VideoillusionActivity.MODE_ILLUSION);
			break;
		// Code 5 marks recording as started: the stop icon shows, the counter reads 00:00,
		// expanded speed controls collapse and the thumbnail button hides.
		case 5:
			// keep the screen on while recording
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.saveButton
					.setBackgroundResource(R.drawable.stop_unpressed);
			activity.counterTextView.setText("00:00");
			if (activity.speedExpanded) {
				activity.speedExpanded = false;
				activity.updateSpeedButtons();
			}
			activity.counterTextView.setVisibility(View.VISIBLE);
			activity.thumbButton.setVisibility(View.INVISIBLE);
			break;
		// Code 6 finishes a recording: it restores the screen timeout and save icon, then makes,
		// stores and shows a thumbnail and registers the video.
		case 6:
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.saveButton
					.setBackgroundResource(R.drawable.save_unpressed);
			activity.counterTextView.setVisibility(View.INVISIBLE);

			VideoReader videoReader = VideoReader.getInstance();

			File videoFile = new File(MediaUtils
					.getExternalStoragePath()
					+ "/Videocamillusion/"
					+ MovieRecorder.getInstance().fileName);
			// thumbnail key: file name plus file size
			String thumbKey = MovieRecorder.getInstance().fileName
					+ videoFile.length();
			Log.i("vid", "ICON: "
					+ MovieRecorder.getInstance().fileName);
			videoReader.setFilePath(MediaUtils
					.getExternalStoragePath()
					+ "/Videocamillusion/"
					+ MovieRecorder.getInstance().fileName);
			videoReader.parseFile();

			Bitmap bitmap = null;
			// Thumbnails are square, a sixth of screenMax; screenMax 1920 gives 320 by 320.
			int thumbSize = activity.screenMax / 6;
			try {
				bitmap = MediaUtils.scaleAndOverlay(videoReader
						.getFrame(0), activity, thumbSize, thumbSize);
			} catch (Exception e) {
			}
			// If reading or scaling failed, the thumb_error drawable is used instead, so the save
			// and the button still get an image.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(activity
						.getResources(), R.drawable.thumb_error);
			}

			// The thumbnail is named by the MD5 of the key, so a.mp4 of 1000 bytes is stored under
			// .thumb as the MD5 of "a.mp41000".
			MediaUtils.saveBitmap(MediaUtils
					.getExternalStoragePath()
					+ "/Videocamillusion/.thumb/"
					+ MediaUtils.md5(thumbKey), bitmap);

			MediaUtils.insertVideoEntry(
					activity,
					MediaUtils.getExternalStoragePath()
							+ "/Videocamillusion/"
							+ MovieRecorder.getInstance().fileName,
					MovieRecorder.getInstance().fileName);

			activity.thumbButton.setImageBitmap(bitmap);
			activity.thumbButton.setVisibility(View.VISIBLE);
			break;
		case 7:
			// Code 7 expects a String in obj.
			activity.counterTextView.setText((String) message.obj);
			break;
		case 8:
			activity.cameraView.filterIndex = 0;
			activity.cameraView.effectIndex = 0;
			activity.cameraView.maskIndex = 0;
			activity.updateIllusionLabels();
			break;
		// Code 9 sets all three sliders to 50, the midpoint of the default maximum of 100.
		case 9:
			activity.modeView.setting1SeekBar.setProgress(50);
			activity.modeView.setting2SeekBar.setProgress(50);
			activity.modeView.setting3SeekBar.setProgress(50);
			break;
		// Code 10 shows, for example, "640x480 - fps: 30", and only while the debug view is
		// visible.
		case 10:
			if (activity.debugView.getVisibility() == View.VISIBLE) {
				Point size = activity.cameraView.cameraConfig
						.getSelectedCamera().getPreviewSize();
				String text = size.x + "x" + size.y + " - fps: "
						+ message.obj.toString();
				activity.debugTextView.setText(text);
			}
			break;
		case 11:
			activity.showToast(activity
					.getString(R.string.camera_no_sd));
			break;
		// Code 12 aborts the recording and undoes code 5's screen, icon and counter changes, but
		// makes no thumbnail and does not show the thumbnail button again.
		case 12:
			activity.showToast(activity
					.getString(R.string.camera_no_audio));
			MovieRecorder.getInstance().abortRecording();
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.saveButton
					.setBackgroundResource(R.drawable.save_unpressed);
			activity.counterTextView.setVisibility(View.INVISIBLE);
		}
	}
}
