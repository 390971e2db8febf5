/*
 * Animated rain overlay built on a pool of drops. On first use or a size change, setup decodes
 * water_flake and allocates width*height/800 drops scattered above the frame; draw needs this
 * first. Each draw moves every drop left and down by the time since the previous call, recycles
 * drops that fell below the frame, and paints the first intensity percent of them at five sizes.
 * release recycles the flake bitmap.
 */
package com.ralvovex.effects.masks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.ralvovex.effects.MaskEffect;
import com.ralvovex.effects.Renderer;
import com.ralvovex.videocamillusionpro.R;

import java.util.Random;

public final class RainEffect extends MaskEffect implements Renderer {

	private Bitmap flakeBitmap;
	private Paint paint;
	private Rect flakeRect;
	private int width, height, flakeWidth, flakeHeight, dropCount;
	private long lastTime;
	
	// drop positions are kept in hundredths of a pixel
	private int[] dropX, dropY;
	private boolean[] dropActive;
	
	private Matrix scaleMatrix06 = new Matrix();
	private Matrix scaleMatrix07 = new Matrix();
	private Matrix scaleMatrix08 = new Matrix();
	private Matrix scaleMatrix09 = new Matrix();
	
	private boolean ready;
	private Random rnd;

	/**
	 * Only inactive drops are reset: x goes to a random spot up to five flake widths beyond the
	 * width, and y to a random height up to two frames plus a flake above the top.
	 */
	private void spawnDrop(int i) {
		if(dropActive[i]) return;
		dropX[i] = rnd.nextInt(100*(width+flakeWidth*5));
		dropY[i] = -(rnd.nextInt(100*(height*2+flakeHeight)));
		dropActive[i] = true;
		
	}


	public RainEffect(String title, float[] corners, String[] options) {
		super(13, title, R.drawable.thumb_mask_rain, corners, options);
		
		renderMode = MODE_OVERLAY;
		
		rnd = new Random();
		paint = new Paint();
		paint.setFilterBitmap(true);	
		
		scaleMatrix06.setScale(0.6f,0.6f);
		scaleMatrix07.setScale(0.7f,0.7f);
		scaleMatrix08.setScale(0.8f,0.8f);
		scaleMatrix09.setScale(0.9f,0.9f);
		
		ready = false;
		
	}
	
	@Override
	public final void release() {
		if(!ready) return;
		ready = false;
		
		flakeBitmap.recycle();
		flakeBitmap = null;
		
	}
		
	
	@Override
	public final void draw(Canvas frame, Bitmap target, int[] argb, float scale, int intensity, int speed) {
		
		frame.setBitmap(target);
					
		// Horizontal speed in hundredths of a pixel per second: speed 0 gives 8500, 50 gives 11500
		// and 100 gives 14500. At 11500, 40 ms moves a drop 460, which is 4.6 px left and 23 px
		// down.
		int vel = 11500-(50-speed)*3000/50;		
		// Intensity 100 draws all drops and 50 draws the first half; undrawn drops still move.
		int toDraw = dropCount * intensity/100;
		long now = System.currentTimeMillis();
		int mov = (int)((now - lastTime)*vel/1000);		
		lastTime = now;
		
		int ymov = mov*5;
		
		float f;
		
		for(int i=0;i<dropCount;i++) {
			 
			spawnDrop(i);

			f = 1.0f;
			
			if (i % 5 == 1) f = 0.9f;
			else if (i % 5 == 2) f = 0.8f;
			else if (i % 5 == 3) f = 0.7f;
			else if (i % 5 == 4) f = 0.6f;

			dropX[i] -= mov*f;
	        dropY[i] += ymov*f;
	        // Drops leave the pool only below the bottom edge, and the next draw respawns them.
	        if(dropY[i] > height*100) dropActive[i] = false;
				
		}
		
		for(int i=0;i<toDraw;i++) {
						
			if (i % 5 == 1) {
				// setTranslate replaces the whole matrix, so the constructor's scale is lost and
				// preScale reapplies it about the drop's top-left corner.
				scaleMatrix06.setTranslate(dropX[i]/100, dropY[i]/100);
				scaleMatrix06.preScale(0.6f, 0.6f);
				frame.drawBitmap(flakeBitmap, scaleMatrix06, paint);
				
			} else if (i % 5 == 2) {
				scaleMatrix07.setTranslate(dropX[i]/100, dropY[i]/100);
				scaleMatrix07.preScale(0.7f, 0.7f);
				frame.drawBitmap(flakeBitmap, scaleMatrix07, paint);
				
			} else if (i % 5 == 3) {				
				scaleMatrix08.setTranslate(dropX[i]/100, dropY[i]/100);
				scaleMatrix08.preScale(0.8f, 0.8f);
				frame.drawBitmap(flakeBitmap, scaleMatrix08, paint);
				
			} else if (i % 5 == 4) {					
				scaleMatrix09.setTranslate(dropX[i]/100, dropY[i]/100);
				scaleMatrix09.preScale(0.9f, 0.9f);
				frame.drawBitmap(flakeBitmap, scaleMatrix09, paint);
				
			} else {
				frame.drawBitmap(flakeBitmap, dropX[i]/100, dropY[i]/100, paint);
			}	
			
	
			
		}

					
	}
	
	
	/**
	 * Drops and bitmap are rebuilt only on first use or a size change, while lastTime is reset on
	 * every call so the next draw does not count time spent before setup.
	 */
	@Override
	public final void setup(View view, int videoWidth, int videoHeight) {
	
		if(!ready || this.width!=videoWidth||this.height!=videoHeight) {
			// A bitmap of an earlier size is recycled first.
			release();
			this.width = videoWidth;
			this.height = videoHeight;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				this.flakeBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.water_flake, options);
				Log.i("vid","anim "+flakeBitmap.getWidth()+" - "+flakeBitmap.getHeight());
				
				this.flakeWidth = flakeBitmap.getWidth();
				this.flakeHeight = flakeBitmap.getHeight();
				
				this.flakeRect = new Rect(0,0,flakeBitmap.getWidth(),flakeBitmap.getHeight());
				
				// A 640x480 video gives 307200/800 = 384 drops.
				dropCount = width*height/800;
				dropActive = new boolean[dropCount];
				dropX = new int[dropCount];
				dropY = new int[dropCount];
				for(int i=0;i<dropCount;i++) spawnDrop(i);
				
				ready = true;
				
	
			
		}
		
		lastTime = System.currentTimeMillis();

	}

}
