/*
 * Robolectric tests of the camera screen at startup. The first test prepares a device through
 * Host, shows it frames and checks the controls and the drawn preview. The second builds the
 * screen with no camera prepared and checks the toast, the lifecycle and the stored presets.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void cameraScreenShowsItsControls() {
		Host.setUpDevice();
		VideoillusionActivity activity = Host.open().get();
		// Two frames give the preview content before it is drawn.
		Host.sendFrames(activity, 2);

		for (int id : new int[] { R.id.illusionButton, R.id.saveButton, R.id.galleryButton, R.id.settingsButton, R.id.infoButton }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(activity.getString(R.string.filter_none), ((Button) activity.findViewById(R.id.selectFilter)).getText().toString());
		assertEquals(activity.getString(R.string.effect_none), ((Button) activity.findViewById(R.id.selectEffect)).getText().toString());
		assertEquals(activity.getString(R.string.mask_none), ((Button) activity.findViewById(R.id.selectMask)).getText().toString());
		// the preview shows the camera's picture: the red bar at the left of the frame
		int pixel = Host.draw(activity).getPixel(180, 350);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 160 && Color.blue(pixel) < 160);
	}

	/** A device without a camera gets the toast; the screen survives pause and resume and keeps the presets. */
	@Test
	public void noCameraShowsAToastAndKeepsRunning() {
		// A preset is stored before start so the test can check it survives.
		SharedPreferences presets = RuntimeEnvironment.getApplication().getSharedPreferences("VideocamIllusion1.5", 0);
		presets.edit().putInt("a0", 3).commit();
		// Built without Host.setUpDevice(), so no camera is available to the screen.
		ActivityController<VideoillusionActivity> c = Robolectric.buildActivity(VideoillusionActivity.class).setup();
		assertEquals(c.get().getString(R.string.camera_no_camera), Movies.toast());
		c.pause().resume();
		// Creating the menu must not fail while there is no camera view.
		c.get().onCreateOptionsMenu(new RoboMenu(c.get()));
		assertNull(c.get().cameraView);
		// The preset written before start is unchanged.
		assertEquals(3, presets.getInt("a0", 0));
	}
}
