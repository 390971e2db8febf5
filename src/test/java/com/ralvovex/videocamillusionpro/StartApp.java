package com.ralvovex.videocamillusionpro;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		VideoillusionActivity activity = Host.open().get();
		Host.sendFrames(activity, 5);
		System.out.println("Camera screen: " + Host.screenshot(activity, "camera").getAbsolutePath());
	}
}
