/*
 * Shows the saved movies as a full-screen list. Its VideoListAdapter receives the display's larger
 * and smaller dimensions.
 */
package com.ralvovex.videocamillusionpro;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ralvovex.selector.VideoListAdapter;

/**
 * Lets the user select one of the movies.
 */
public class MoviesSelectorActivity extends ListActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Passes the longer and shorter sides rather than width and height, so a 480 x 800
		// portrait screen gives 800 and 480, the same as landscape.
		int maxSize = Math.max(display.getWidth(), display.getHeight());
		int minSize = Math.min(display.getWidth(), display.getHeight());
		
		setListAdapter(new VideoListAdapter(this,maxSize,minSize));
		
		
	}

	@Override
	public boolean onTrackballEvent(MotionEvent mevent) {
		// Returns true for every trackball event that reaches the activity, marking it handled
		// there.
		return true;
	}
}
