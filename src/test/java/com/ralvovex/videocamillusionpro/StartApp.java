package com.ralvovex.videocamillusionpro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric's device as a user would open it, shows it some camera frames and
 * writes target/screens/camera.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.setUpDevice();
		VideoillusionActivity activity = Robolectric.buildActivity(VideoillusionActivity.class).setup().visible().get();
		Host.createSurface(activity);
		// The first run shows what's new; the user closes it with OK.
		if (activity.messageDialog.isShowing()) {
			activity.messageDialog.findViewById(R.id.okButton).performClick();
		}
		Host.sendFrames(activity, 5);
		System.out.println("Camera screen: " + Host.screenshot(activity, "camera").getAbsolutePath());
	}
}
