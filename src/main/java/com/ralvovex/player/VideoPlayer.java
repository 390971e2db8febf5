package com.ralvovex.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvovex.video.reader.VideoReader;

/**
 * Class that handles a video player.
*/    
public final class VideoPlayer 
{
    // constants
    public static final int STATE_UNKNOWN   = 0; //ready to be set up
    public static final int STATE_READY     = 1; //set up and ready to play
    public static final int STATE_PLAYING   = 2; //playing
    public static final int STATE_ERROR     = 10; //unable to play
	//state variables
	private String path;
	private VideoReader decoder;
	private VideoThread videoThread;
	private Handler handler;
	
	public int currentFrame;
	public int state;
	public int scaleMode; //0,1,2
	private int width;
	private int height;
	
	public FrameView view;

	public VideoPlayer (String uri, Handler handler, Context context, int newWidth, int newHeight) 
	{
        path = uri;
        this.handler = handler;
        width = newWidth;
        height = newHeight;

        state = STATE_UNKNOWN;
        currentFrame = 0;
        scaleMode = 0;
        
        //initialiaze view
        view = new FrameView (context, width, height, scaleMode);
        
        decoder = VideoReader.getInstance ();
	}
	
	private synchronized void stopVideoThread ()
    {
        if (videoThread != null) 
        {
        	videoThread.stopRequested = true;
            try 
            {
            	//wait to finish thread
                videoThread.join ();
            } 
            catch (InterruptedException e) 
            {
                e.printStackTrace ();
            }
        }
    }
    
	/**
     * Initialize the file.
     */
	public final void prepare ()
	{
		//get the file and initialize some vars
		decoder.setFilePath (path);
		decoder.parseFile ();
		//video initialized good
		state = STATE_READY;
		if (decoder.status != 1)
		{
			Log.i ("vid", "Error decoding video");
			state = STATE_ERROR;
		}
	}
	
	
	/**
     * Seek to an specific time. 0-100 range.
     * @param position
     */
	public final synchronized void seekTo (int position) 
    {
		//stop video if in play mode
        if (state == STATE_PLAYING) 
        {
        	stopVideoThread ();
        	notifyPaused ();
        }
        
        //set ready due to this operation can be invoked anytime
        state = STATE_READY;
        currentFrame = (decoder.frameCount-1)*position/100; 

        showCurrentFrame ();
        
        Message msg = new Message ();
        msg.setTarget (handler);
        msg.arg1 = currentFrame;
        msg.what = 4;
        msg.sendToTarget ();
    }
	
	/**
     * Reset video to the beginning
     */
	public final synchronized void reset () 
    {
		//stop video if in play mode
        if (state == STATE_PLAYING) 
        {
        	stopVideoThread ();
        }
        //start from begining
        currentFrame = 0;
        state = STATE_READY;
        notifyProgress ();
        //current frame show
        showCurrentFrame ();
    }
		
	/**
     * Set the scale mode
     * @param mode
     */
	public final void setScaleMode (int mode) 
    {
        view.setScaleMode (mode);
        if (state == STATE_READY) showCurrentFrame ();
        Message msg = new Message ();
        msg.setTarget (handler);
        msg.what = 3;
        msg.sendToTarget ();
    }
	  
	
	/**
     * Play the video sequence
     */
	public final synchronized void play ()
	{
		//play mode
		if (state == STATE_READY) 
        {
            stopVideoThread ();
            //start current frame
            if (currentFrame < decoder.frameCount-1)
            {
            	videoThread = new VideoThread (this);
            	videoThread.start ();
            	
            	Message msg = new Message ();
            	msg.setTarget (handler);
                msg.what = 1;
            	msg.sendToTarget ();
            }
            else reset ();
        }
        else if (state == STATE_PLAYING) //stop mode
        {
            stopVideoThread ();
            notifyPaused ();
            state = STATE_READY;
        }
	}
	
	/**
     * Switch to the next scale mode, calls setScaleMode
     */
	public final void nextScaleMode () 
    {
        scaleMode = (scaleMode + 1) % 3;
        setScaleMode (scaleMode); 
    }
	
	/**
     * Show the current frame on the screen.
     */
	public final void showCurrentFrame () 
    {
        try 
        {
            //Critical section when player can be stopping but we are calling drawBitmap
        	view.setFrame (decoder.getFrame (currentFrame), currentFrame);
        	view.postInvalidate ();
        } 
        catch (Exception e) 
        {
        }
    }
    
    //Notify to handler that the player has been paused
	public final void notifyPaused () 
    {
    	Message msg = new Message ();
    	msg.setTarget (handler);
    	msg.what = 2;
    	msg.sendToTarget ();
    }
    
    //Notify to handler that progress bar has been changed
	public final void notifyProgress () 
    {
    	Message msg = new Message ();
    	msg.setTarget (handler);
    	msg.arg1 = currentFrame;
    	msg.what = 5;
    	msg.sendToTarget ();
    }
	    
}
