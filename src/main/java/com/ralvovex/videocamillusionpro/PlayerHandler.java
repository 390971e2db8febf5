/*
 * Applies the player's numbered messages to PlayerActivity. Message 1 keeps the screen on, sets
 * the pause icon and hides the bars. Message 2 clears that flag, sets the play icon and shows bars
 * that are hidden. Messages 5 and 4 update progress, and message 3 refreshes the scale icon.
 */
package com.ralvovex.videocamillusionpro;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PlayerHandler extends Handler {
	private PlayerActivity activity;

	PlayerHandler(PlayerActivity act) {
		activity = act;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {

		case 1:

			activity
					.getWindow()
					.addFlags(
							android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			activity.playButton.setBackgroundResource(R.drawable.player_pause);
			
			activity.hideBars();
			
			break;
		case 2:

			activity
					.getWindow()
					.clearFlags(
							android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.playButton.setBackgroundResource(R.drawable.player_play);
			if(!activity.animating)
			if(activity.bottomBar.getVisibility()==View.INVISIBLE)
			{
				activity.showBars();
			}
			break;
		case 5:

			// Progress is a percentage of the last frame index: with 101 frames, frame 50 gives 50
			// * 100 / 100 = 50. With one frame the divisor is 0, so the seek bar is left alone.
			int frameCount = activity.reader.frameCount - 1;
			if (frameCount > 0) {
				activity.seekBar.setProgress(message.arg1 * 100
						/ frameCount);
			}

			activity.timeText.setText(activity.reader.formatFrameTime(message.arg1)
					+ "/" + activity.reader.getDuration());
			break;
		// Updates only the time text and leaves the seek bar as it is.
		case 4:

			activity.timeText.setText(activity.reader.formatFrameTime(message.arg1)
					+ "/" + activity.reader.getDuration());
			break;
			case 3:

			activity.updateScaleButton();
			
	
			break;

		default:
			break;
		}
	}
}
