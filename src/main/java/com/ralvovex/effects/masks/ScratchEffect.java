/*
 * Old-film overlay. setup decodes the mask_8mm frame and nine scratch images for a video size and
 * derives the mask margins; draw requires this first. Each draw may place some scratches at random
 * spots, then stretches the mask over the whole frame and beyond, by an amount that grows with
 * scale. release recycles all ten bitmaps.
 */
package com.ralvovex.effects.masks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.ralvovex.effects.MaskEffect;
import com.ralvovex.effects.Renderer;
import com.ralvovex.videocamillusionpro.R;

import java.util.Random;

public final class ScratchEffect extends MaskEffect implements Renderer {

	private Bitmap maskBitmap, scratchBitmaps[] = new Bitmap[9];
	private Paint paint;
	private Rect maskRect;
	private int width, height;
	private boolean ready;
	private Random rnd;
	/**
	 * A divisor of 50 makes each step 2% of the frame dimension.
	 */
	private int stepY, stepX, offsetY, offsetX, divisor = 50;
	
	public ScratchEffect(String title, float[] corners) {
		super(12, title, 0, R.drawable.thumb_mask_8mm, corners, 1);
		
		renderMode = MODE_OVERLAY;
		
		rnd = new Random();
		paint = new Paint();
		paint.setFilterBitmap(true);	
		
		ready = false;
		
	}
	
	@Override
	public final void release() {
		if(!ready) return;
		ready = false;
		
		maskBitmap.recycle();
		maskBitmap = null;
		
		for(int i=0;i<scratchBitmaps.length;i++) {
			scratchBitmaps[i].recycle();
			scratchBitmaps[i] = null;
		}
		
	}
		
	@Override
	public final void draw(Canvas frame, Bitmap target, int[] argb, float scale, int intensity, int speed) {
		
		frame.setBitmap(target);
		
		// Mask overflow per side. With a 640-wide video, an 850-wide mask and scale 1, offsetX =
		// 640*85/850 = 64 and stepX = 640/50 = 12, so tx = 76 and the mask spans -76 to 716.
		int tx = (int)(offsetX + (stepX * scale)), ty = (int)(offsetY + (stepY * scale));
		Rect dstRect = new Rect(0 - tx, 0 - ty, width + tx, height + ty);
		
		// Each draw, scratches 0, 6 and 7 appear at the top edge with chances of 1 in 9, 14 and
		// 24, and the others appear at random points with 1 in 14, 4 or 19. All of them go under
		// the mask, which is drawn last.
		if(rnd.nextInt(9)==0)  frame.drawBitmap(scratchBitmaps[0], rnd.nextInt(width), 0, paint);
		if(rnd.nextInt(14)==0) frame.drawBitmap(scratchBitmaps[1], rnd.nextInt(width), rnd.nextInt(height), paint);
		if(rnd.nextInt(4)==0)  frame.drawBitmap(scratchBitmaps[2], rnd.nextInt(width), rnd.nextInt(height), paint);
		if(rnd.nextInt(4)==0)  frame.drawBitmap(scratchBitmaps[3], rnd.nextInt(width), rnd.nextInt(height), paint);
		if(rnd.nextInt(4)==0)  frame.drawBitmap(scratchBitmaps[4], rnd.nextInt(width), rnd.nextInt(height), paint);
		if(rnd.nextInt(4)==0)  frame.drawBitmap(scratchBitmaps[5], rnd.nextInt(width), rnd.nextInt(height), paint);
		if(rnd.nextInt(14)==0)  frame.drawBitmap(scratchBitmaps[6], rnd.nextInt(width), 0, paint);
		if(rnd.nextInt(24)==0)  frame.drawBitmap(scratchBitmaps[7], rnd.nextInt(width), 0, paint);
		if(rnd.nextInt(19)==0)  frame.drawBitmap(scratchBitmaps[8], rnd.nextInt(width), rnd.nextInt(height), paint);
		frame.drawBitmap(maskBitmap, maskRect, dstRect, paint);
					
	}
	
	/**
	 * Bitmaps are decoded only on first use or when the video size changes.
	 */
	@Override
	public final void setup(View view, int videoWidth, int videoHeight) {
	
		if(!ready || this.width!=videoWidth || this.height!=videoHeight) {
			// Bitmaps of an earlier size are recycled first.
			release();
			this.width = videoWidth;
			this.height = videoHeight;

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					maskBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.mask_8mm, options);
				
					Log.i("vid","anim "+maskBitmap.getWidth()+" - "+maskBitmap.getHeight());
					Log.i("vid","video "+width+" - "+height);
					
					// The margins scale 85 and 77 mask pixels to video pixels, so they follow the
					// mask's own proportions.
					offsetX = width*85/maskBitmap.getWidth();
					offsetY = height*77/maskBitmap.getHeight();
					
					stepX = width/divisor;
					stepY = height/divisor;
					
					maskRect = new Rect(0,0,maskBitmap.getWidth(),maskBitmap.getHeight());
					
					// All nine slots are filled before ready is set, because release recycles
					// every slot without checking.
					scratchBitmaps[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch1, options);
					scratchBitmaps[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch2, options);
					scratchBitmaps[2] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch3, options);
					scratchBitmaps[3] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch4, options);
					scratchBitmaps[4] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch5, options);
					scratchBitmaps[5] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch6, options);	
					scratchBitmaps[6] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch7, options);
					scratchBitmaps[7] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch8, options);
					scratchBitmaps[8] = BitmapFactory.decodeResource(view.getResources(), R.drawable.scratch9, options);
					
					ready = true;
					
		}

	}
		
}
