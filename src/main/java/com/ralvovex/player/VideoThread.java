package com.ralvovex.player;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ralvovex.video.reader.VideoReader;

/** 
 * Thread that handles the video sequence. 
 */
public final class VideoThread extends Thread 
{
	private VideoPlayer player;
	volatile boolean stopRequested;
	VideoReader decoder;
	AudioTrack audioTrack;
	int defaultDelay = 1000;
	volatile boolean audioDone;
	
	private Bitmap currentFrame; 	
	private long startTime;  				//real time when 1st frame was shown
	private boolean firstFrame;
	private Thread audioThread;
	int bufferSize;
	byte[] buffer;

	public VideoThread (VideoPlayer player)
	{
		this.player = player;
		stopRequested = false;
		decoder = VideoReader.getInstance ();
		//Raise the priority of the calling thread
		android.os.Process.setThreadPriority (android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); // -19
		if (decoder.hasAudio)
		{
			//the play mode is MODE_STREAM. The streaming mode is for Game and video sequences.
			int minSize = AudioTrack.getMinBufferSize (decoder.timescale, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (minSize <= 0)
				minSize = decoder.timescale >> 1 << 1; 
			audioTrack = new AudioTrack (AudioManager.STREAM_MUSIC, decoder.timescale, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize << 1, AudioTrack.MODE_STREAM);
			audioTrack.setStereoVolume (1, 1);
			if (audioTrack.getState () == AudioTrack.STATE_INITIALIZED)
			{
				audioTrack.play ();
			}
		}		
	}

	private int frameTimeMs (int framePosition)
	{
		return decoder.getFrameTime (framePosition); 
	}

	public final void run ()
	{
		player.state = VideoPlayer.STATE_PLAYING;
		firstFrame = true;
		audioDone = false;
		
		bufferSize = decoder.timescale >> 4 << 1; //one sixteenth of a second
		buffer = new byte [bufferSize];
		int pastFrame = player.currentFrame;

		while (player.currentFrame < decoder.frameCount && !stopRequested)
		{
			currentFrame = decoder.getFrame (player.currentFrame);
			if (firstFrame)
			{
				firstFrame = false;
				startTime = System.currentTimeMillis ();
				if (player.currentFrame != 0) startTime -= frameTimeMs (player.currentFrame);
				if (decoder.hasAudio)
				{
					audioThread = new Thread (new AudioFeeder (this,pastFrame));
					audioThread.start ();
				}
				else audioDone = true;
			}
			long delay = 0;
			if (player.currentFrame != pastFrame)
			{
				delay = (int) (startTime + frameTimeMs (player.currentFrame) - System.currentTimeMillis ());
			}
			if (delay > 0)
			{
				try {
					Thread.sleep (delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if (delay < -10)
			{
				Log.i ("vid", "DELAY: "+-1*delay+" ms /frame "+player.currentFrame+" first "+pastFrame);
				player.currentFrame++;
			}
			
            try 
            {
                //Critical section when player can be stoping but we are calling drawBitmap
                player.view.setFrame (currentFrame, player.currentFrame);
                player.view.postInvalidate ();
            } 
            catch (Exception e) 
            {
            }
            
            player.notifyProgress ();
            player.currentFrame++;
		}
		
		boolean finished = stopRequested;
        stopRequested = true;

        //the sound is fed only once the first frame is shown, so wait only for a feeder that was started
        while (audioThread != null && !audioDone)
        {
        	try {
				Thread.sleep (20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
        if (audioTrack != null)
        {
        	audioTrack.pause ();
        	audioTrack.flush ();
        	audioTrack.release ();
        	Log.i ("vid","release Audiotrack");
        }

        //video sequence finished
        if (!finished)
        {
        	player.currentFrame = 0;
        }
		player.notifyPaused ();
		player.state = VideoPlayer.STATE_READY;
        player.notifyProgress ();
        //set current frame (0 if finished)
        player.showCurrentFrame ();
        Log.i ("vid", "Video thread end");
	}
}
