package com.ralvovex.videocamillusionpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvovex.recorder.RecordState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Records about two seconds from the camera screen, opens the gallery and plays the movie, as a
 * user would; writes target/screens/gallery.png and player.png. Run: mvn -q test -Dtest=UseRecorder
 */
@RunWith(RobolectricTestRunner.class)
public class UseRecorder {
	@Test
	public void use() throws Exception {
		VideoillusionActivity camera = Movies.start();
		camera.saveButton.performClick();
		Movies.framesUntil(camera, RecordState.SAVING_FRAMES, "00:02");
		camera.saveButton.performClick();
		Host.idle();
		camera.findViewById(R.id.galleryButton).performClick();
		MoviesSelectorActivity gallery = Robolectric.buildActivity(MoviesSelectorActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().visible().get();
		System.out.println("Gallery: " + Host.screenshot(gallery, "gallery"));
		gallery.getListView().getChildAt(0).performClick();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().visible().get();
		player.playButton.performClick();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		player.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Player: " + Host.screenshot(player, "player"));
	}
}
