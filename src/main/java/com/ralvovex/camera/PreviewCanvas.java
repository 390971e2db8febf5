/*
 * A view that repaints one preview frame from public fields set by other code. Changes to width,
 * height, frameBitmap or matrix show on the next draw.
 */
package com.ralvovex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * Fills width x height with black, then draws frameBitmap through matrix when one is set.
 */
public final class PreviewCanvas extends View {
  private Paint paint;
  public Matrix matrix;
  public Bitmap frameBitmap;
  public boolean ready;
  public int width;
  public int height;
  public boolean mirror;
  public int alpha;
  public int scaleMode;
	
	
public PreviewCanvas(Context context, int w, int h) {
  super(context);  
  // Turns off the drawing cache, so each frame is drawn fresh rather than from a cached copy.
  this.setWillNotCacheDrawing(true);
  this.ready = false;
  this.width = w;
  this.height = h;
	
  this.paint = new Paint();
  this.paint.setColor(Color.BLACK);  
	this.paint.setStyle(Paint.Style.FILL);
	}


@Override
protected final void onDraw(Canvas canvas) {
  
  // The rectangle uses the width and height given at construction, not the view's measured size.
  canvas.drawRect(0, 0, this.width, this.height, this.paint);
  if (frameBitmap != null) {
  	canvas.drawBitmap(this.frameBitmap, this.matrix, this.paint);
	}	
  
}

}
