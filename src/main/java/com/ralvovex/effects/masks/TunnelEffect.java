/*
 * Tunnel effect that works on pixel data instead of the canvas. draw hands the argb array, the
 * stored video size and scale to Image.NDKMaskTunnelRGB, ignoring target, intensity and speed.
 * setup only records the size, and release has nothing to free.
 */
package com.ralvovex.effects.masks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ralvovex.algorithm.Image;
import com.ralvovex.effects.MaskEffect;
import com.ralvovex.effects.Renderer;
import com.ralvovex.videocamillusionpro.R;

import java.util.Random;

public final class TunnelEffect extends MaskEffect implements Renderer {

	private Paint paint;
	private int width, height;
	private boolean ready;
	private Random rnd;
	private long lastTime;
	
	public TunnelEffect(String title, float[] corners) {
		super(14, title, R.drawable.thumb_mask_tunnel, corners, null);
		
		renderMode = MODE_TUNNEL;
		
		rnd = new Random();
		paint = new Paint();
		paint.setFilterBitmap(true);	
		
		ready = false;
		
	}
	
	@Override
	public final void release() {}
		
	
	@Override
	public final void draw(Canvas frame, Bitmap target, int[] argb, float scale, int intensity, int speed) {
		
		// Width and height come from the last setup, so setup must run with the current video size
		// before draw.
		Image.NDKMaskTunnelRGB(argb, width, height, scale);
		
	}
	
	
	@Override
	public final void setup(View view, int videoWidth, int videoHeight) {
	
		if(!ready || this.width!=videoWidth||this.height!=videoHeight) {
			this.width = videoWidth;
			this.height = videoHeight;
				
				ready = true;		
			
		}
		
		lastTime = System.currentTimeMillis();

	}

}
