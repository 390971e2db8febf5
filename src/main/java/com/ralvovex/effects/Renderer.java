/*
 * Frame drawing contract: setup prepares for a video size, draw renders each frame, and release
 * frees resources.
 */
package com.ralvovex.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public interface Renderer {

	void setup(View view, int videoWidth, int videoHeight);
	void draw(Canvas frame, Bitmap target, int[] argb, float scale, int intensity, int speed);
	void release();
	
}
