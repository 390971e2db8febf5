/*
 * Streams a video file's raw 16-bit mono audio to the speaker on its own thread, in step with a
 * VideoThread. It works out a byte offset from the start frame's time, skips to that point past
 * the audio data start, then reads chunks into the VideoThread's shared buffer and writes them to
 * its AudioTrack. The loop ends at the end of the audio data, at a read or write failure, or when
 * the VideoThread asks to stop. It always sets audioDone at the end, which the VideoThread waits
 * for before releasing the track.
 */
package com.ralvovex.player;

import android.media.AudioTrack;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/** 
 * Thread to send audio to device speaker. 
 */
final class AudioFeeder implements Runnable 
{
	private VideoThread videoThread;
	private final int startFrame;
	
	AudioFeeder (VideoThread videoThread, int firstFrame)
	{
		this.videoThread = videoThread;
		startFrame = firstFrame;
	}
	
    public final void run () 
    {
    	// If the track failed to initialise, nothing is read, but audioDone is still set below.
    	if (videoThread.audioTrack.getState () == AudioTrack.STATE_INITIALIZED)
		{
			int size = videoThread.decoder.audioTrack.getDataSize ();
			// Converts the frame time in ms to samples, then to bytes at 2 bytes per sample; e.g.
			// 500 ms at a timescale of 8000 gives 500*8000/1000 = 4000 samples, or 8000 bytes.
			int currentPosition = (int)(2*(videoThread.decoder.getFrameTime (startFrame) * (long) videoThread.decoder.timescale / videoThread.defaultDelay));
			Log.i ("vid","music new "+currentPosition);
			
			FileInputStream file = null;
			try 
			{
				file = new FileInputStream (videoThread.decoder.filePath);
			} 
			catch (Exception e) 
			{
				// With no file, the loop below never runs, so the thread only closes out and sets
				// audioDone.
				currentPosition = 0;
				e.printStackTrace ();
			}
			if (file != null)
			{
				try 
				{
					file.skip (videoThread.decoder.audioTrack.getDataStart () + currentPosition);
				} 
				catch (Exception e) 
				{
					e.printStackTrace ();
				}
			}

            int result = 0;
            // stopRequested is volatile and is checked once per chunk, so a stop takes effect
            // within one buffer.
            while (file != null && currentPosition < size && !videoThread.stopRequested)
            {
                try 
                {
                	// Shortens the last read so it never goes past the end of the audio data.
                	if ((currentPosition+videoThread.bufferSize) > size)
                	{
                		result = file.read (videoThread.buffer, 0, size-currentPosition);
                	} 
                	else
                	{
                    	result = file.read (videoThread.buffer, 0, videoThread.bufferSize);
                	}
                } 
                catch (IOException e) 
                {
                	e.printStackTrace ();
                }
                
                //the end of the file or a write error ends the sound
                if (result < 0 || (result = videoThread.audioTrack.write (videoThread.buffer, 0, result)) < 0)
                	break;
                //advance by the number of bytes actually written
                currentPosition += result; 
            }
            try 
            {
            	if (file != null) file.close ();
            } 
            catch (IOException e) 
            {
            	e.printStackTrace ();
            }
		}
        Log.i ("vid", "Audio thread end");
        // Set on every path, including when initialisation failed, so the waiting VideoThread can
        // always go on to release the AudioTrack.
        videoThread.audioDone = true;
    }
}
