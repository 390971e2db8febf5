/*
 * Plays movies in PlayerActivity under Robolectric and checks the controls, frame timing, sound
 * output and the cases that end playback. Movies come from Movies.movie, where frame i has red 67i
 * mod 256 and blue 60, so shown can read the displayed frame back from screen pixels. assertAt
 * ties player.currentFrame, that pixel and the time label together. Playback runs on a
 * VideoThread, so tests poll with sleeps and idle the main looper so that UI updates land before
 * they assert.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvovex.player.VideoPlayer;
import com.ralvovex.player.VideoThread;
import com.ralvovex.video.reader.VideoReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private PlayerActivity activity;

	private static int icon(View v) {
		// The drawable's source resource id tells which icon a button shows, e.g. play against
		// pause.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Red of the middle of the screen (frame i is red 67i mod 256), blue at the left edge (60 where the frame is). */
	private int shown(int x) {
		int pixel = Host.draw(activity).getPixel(x, 240);
		// Reading red at x 400 gives the frame's own value, while blue at x 10 shows whether the
		// frame reaches the left edge.
		return x == 400 ? Color.red(pixel) : Color.blue(pixel);
	}

	private void touch(View v, float x, float y, int... actions) {
		for (int action : actions) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		}
		// Advances the main looper clock by two seconds, so any work the touch posted with a delay
		// has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void assertAt(int frame) {
		Host.idle();
		assertEquals(frame, activity.player.currentFrame);
		assertEquals(frame * 67 % 256, shown(400), 3);
		// The label is the frame time over the total: 50 frames 50 ms apart put the last at 2450
		// ms, shown as 00:02.
		assertEquals(VideoReader.getInstance().formatFrameTime(frame) + "/00:02", activity.timeText.getText().toString());
	}

	@Test
	public void playerPlaysPausesStopsSeeksScalesAndCloses() throws Exception {
		File movie = Movies.movie("p.mov", 50, 50, 2, 0);
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
				new Intent().putExtra("uri", movie.getPath())).setup().visible();
		activity = controller.get();
		VideoPlayer player = activity.player;
		VideoReader reader = VideoReader.getInstance();
		assertAt(0);
		assertEquals("00:00/00:02", activity.timeText.getText().toString());

		// a touch hides the bars, the next shows them
		touch(activity.getWindow().getDecorView(), 400, 240, MotionEvent.ACTION_DOWN);
		assertEquals(View.INVISIBLE, activity.topBar.getVisibility());
		assertEquals(View.INVISIBLE, activity.bottomBar.getVisibility());
		touch(activity.getWindow().getDecorView(), 400, 240, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, activity.topBar.getVisibility());
		assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());

		// play runs each frame no earlier than its time, with the sound track through AudioTrack
		ByteArrayOutputStream sound = new ByteArrayOutputStream();
		// Captures every AudioTrack write, checks its 8000 Hz rate and collects the bytes to
		// compare with the file's sound.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			assertEquals(8000, format.getSampleRate());
			sound.write(data, 0, data.length);
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		long start = System.currentTimeMillis();
		activity.playButton.performClick();
		Host.idle();
		assertEquals(R.drawable.player_pause, icon(activity.playButton));
		long played;
		// Runs for at least a second and until playback is READY again; each pass checks that the
		// frame before the current one was not due more than 50 ms after the elapsed time, so no
		// frame is shown early.
		while ((played = System.currentTimeMillis() - start) < 1000 || player.state != VideoPlayer.STATE_READY) {
			assertTrue(reader.getFrameTime(Math.max(0, player.currentFrame - 1)) <= played + 50);
			Thread.sleep(10);
		}
		ShadowAudioTrack.removeAudioDataListener(listener);
		// The last frame is due at 49 * 50 = 2450 ms, so a full run cannot end sooner.
		assertTrue(played >= 49 * 50);
		byte[] track = new byte[reader.audioTrack.getDataSize()];
		try (RandomAccessFile f = new RandomAccessFile(movie, "r")) {
			f.seek(reader.audioTrack.getDataStart());
			f.readFully(track);
		}
		// The bytes played must equal the sound track's bytes in the file, in order.
		assertArrayEquals(track, sound.toByteArray());
		// Playing to the end returns to frame 0 and puts the play icon back.
		assertAt(0);
		assertEquals(R.drawable.player_play, icon(activity.playButton));

		// pause keeps the frame, stop goes back to frame 0
		activity.playButton.performClick();
		Thread.sleep(600);
		activity.playButton.performClick();
		// Read right after the second click pauses; the 200 ms wait then shows the frame stays
		// put.
		int paused = player.currentFrame;
		assertTrue(paused > 0);
		Thread.sleep(200);
		assertAt(paused);
		assertEquals(R.drawable.player_play, icon(activity.playButton));
		activity.findViewById(R.id.stopButton).performClick();
		assertAt(0);

		// the seek bar moves frame and time
		touch(activity.seekBar, activity.seekBar.getWidth() / 2f, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		int frame = player.currentFrame;
		// Progress runs 0 to 100 and maps onto frames 0 to 49, e.g. 50 gives 49 * 50 / 100 = 24.
		assertEquals(49 * activity.seekBar.getProgress() / 100, frame);
		assertTrue(frame > 10 && frame < 40);
		assertAt(frame);

		// scale: fit, stretched (kept across pause and resume), original size, fit again
		View scale = activity.findViewById(R.id.scaleScreenButton);
		assertEquals(R.drawable.player_ratio, icon(scale));
		// In fit mode x 10 lies outside the frame, so blue is 0; stretched fills the screen and
		// shows the frame's 60 there.
		assertEquals(0, shown(10));
		scale.performClick();
		Host.idle();
		// Pausing and resuming the activity keeps the stretched mode.
		controller.pause().resume();
		assertEquals(R.drawable.player_full, icon(scale));
		assertEquals(60, shown(10), 3);
		scale.performClick();
		Host.idle();
		assertEquals(R.drawable.player_original, icon(scale));
		assertEquals(0, shown(10));
		scale.performClick();
		Host.idle();
		assertEquals(R.drawable.player_ratio, icon(scale));

		activity.findViewById(R.id.backButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMovieThatCannotBePreparedClosesThePlayer() {
		// A missing file makes onCreate finish the activity.
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
				new Intent().putExtra("uri", new File(Movies.dir(), "missing.mov").getPath())).create();
		// finished in onCreate, the screen is destroyed without being shown
		assertTrue(controller.get().isFinishing());
		// Destroying the screen that was never shown, then idling, must not throw.
		controller.destroy();
		Host.idle();
	}

	@Test
	public void playbackEndsWhenItsSoundCannotBeOpenedOrItStartsPastTheLastFrame() throws Exception {
		File movie = Movies.movie("gone.mov", 5, 40, 2, 0);
		activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("uri", movie.getPath())).setup().visible().get();
		VideoPlayer player = activity.player;

		// a movie deleted while shown plays its frames from the open file, without sound
		assertTrue(movie.delete());
		activity.playButton.performClick();
		Host.idle();
		// Waits up to 5 s for the play icon to come back, idling so that UI updates are applied.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& icon(activity.playButton) != R.drawable.player_play; Host.idle()) {
			Thread.sleep(20);
		}
		assertEquals(R.drawable.player_play, icon(activity.playButton));
		assertEquals(0, player.currentFrame);

		// a run that starts past the last frame ends at once
		player.currentFrame = VideoReader.getInstance().frameCount;
		VideoThread thread = new VideoThread(player);
		thread.start();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(0, player.currentFrame);
	}
}
