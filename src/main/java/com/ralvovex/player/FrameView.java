/*
 * Shows the latest decoded bitmap, placed by a matrix chosen by scale mode. setFrame is
 * synchronized: it swaps in the new bitmap, recycles the old one, and builds the matrix only when
 * matrixReady is false. matrixReady is cleared by setScaleMode, so the matrix is worked out from
 * the first frame that arrives after a mode change. onDraw fills the fixed screen area with black
 * and then draws the bitmap through that matrix.
 */
package com.ralvovex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

public final class FrameView extends View 
{
    private Bitmap frame;
    private Matrix matrix;
    private boolean matrixReady;
    private int frameIndex;
    //0=Fit keeping aspect ratio, centered
    //1=Stretched to full screen
    //2=Centered without scaling
    private int scaleMode;
    /**
     * Screen size is fixed at construction, and every placement is computed against it.
     */
    private int width;
    private int height;
    private Paint paint;
    
    public FrameView (Context context, int screenWidth, int screenHeight, int scaleMode) 
    {
        super (context);
        // Frames change on every draw, so keeping a drawing cache would only cost memory.
        setWillNotCacheDrawing (true);
        this.scaleMode = scaleMode;
        width = screenWidth;
        height = screenHeight;
        matrixReady = false;
        
        paint = new Paint ();
        paint.setColor (Color.BLACK);
        paint.setStyle (Style.FILL);
    }
    
    public final void setScaleMode (int mode) 
    {
    	scaleMode = mode;
    	// Only marks the matrix as stale; it is rebuilt on the next setFrame, and nothing changes
    	// on screen until then.
    	matrixReady = false;
    }
    
    public final synchronized void setFrame (Bitmap newFrame, int frameIndex) 
    {
        this.frameIndex = frameIndex;
        Bitmap oldFrame = frame;
        frame = newFrame;
        // The previous bitmap is recycled as soon as it is replaced, so callers must not reuse a
        // bitmap after passing a newer one.
        if (oldFrame != null) oldFrame.recycle ();
        if (!matrixReady)
        {
            int width2 = width;
            
        	switch (scaleMode)
            {
                case 0:
                	matrix = new Matrix ();
	                // get scalar for full width scale or full height scale
	                float widthScalar = (float) frame.getWidth () / width2;
	                float heightScalar = (float) frame.getHeight () / height;
	                //select scaling factor
	                float finalWidth, finalHeight;
	                // The larger ratio picks the axis that fills the screen; e.g. a 320x240 frame
	                // on 800x480 gives 0.4 and 0.5, so height fills: 640x480, scale 2.0, dx = 80,
	                // dy = 0.
	                if (widthScalar > heightScalar) 
	                {
	                    finalWidth = width2;
	                    finalHeight = frame.getHeight () / widthScalar;
	                } 
	                else 
	                {
	                    finalWidth = frame.getWidth () / heightScalar;
	                    finalHeight = height;
	                }
	                
	                float adjustedWidth = finalWidth / frame.getWidth ();
	                float adjustedHeight = finalHeight / frame.getHeight ();
	                matrix.preScale (adjustedWidth, adjustedHeight);

	                // translate to the center of the screen
	                float dx = (width2 - finalWidth) / 2f;
	                float dy = (height - finalHeight) / 2f;
	                matrix.postTranslate (dx, dy);
                	break;
                case 1:
                	matrix = new Matrix ();
                	finalWidth = width2;
                	finalHeight = height;
                	
                	adjustedWidth = finalWidth / frame.getWidth ();
	                adjustedHeight = finalHeight / frame.getHeight ();
	                matrix.preScale (adjustedWidth, adjustedHeight);
	                
                	break;
                case 2:
                	matrix = new Matrix ();
                	// translate to the center of the screen
                	matrix.postTranslate ((width2 - frame.getWidth ())/2, (height - frame.getHeight ())/2);
                	break;
	            default:
                	break;
            }
            matrixReady = true;
        }
    }

    @Override
    protected final void onDraw (Canvas canvas)
    {
        // Clears the whole area to black first, so the letterbox bars never show stale pixels.
        canvas.drawRect (0, 0, width, height, paint);
        if (frame != null) 
        {
        	canvas.drawBitmap (frame, matrix, paint);
        }
    } 
    
}
