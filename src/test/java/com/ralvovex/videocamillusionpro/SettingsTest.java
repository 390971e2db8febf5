/*
 * Robolectric tests that open the settings screen from the camera screen, change preferences
 * there, and check both the settings summaries and what the camera screen applies when it resumes.
 * start() prepares the device through Host and opens the camera screen. openSettings() or a menu
 * key press makes the camera screen start the settings activity, and settingsStarted() builds that
 * activity from the recorded intent. tap() and pick() then change preferences, and back() brings
 * the camera screen through its resume path again. The two controller fields carry the screens
 * between these helpers, so calls must go start, then settings, then tap or pick, then back.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvovex.recorder.MovieRecorder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (SettingsActivity) and what the camera screen does with them on resume. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set by start() and reused by every later helper; the last test also pauses and resumes it
	 * directly to reapply stored preferences.
	 */
	private ActivityController<VideoillusionActivity> camera;
	/**
	 * Set only in settingsStarted(), so back() works only after a settings screen has been
	 * started.
	 */
	private ActivityController<SettingsActivity> settings;

	/** Starts the app as a user would, with a front camera too if asked. */
	private VideoillusionActivity start(boolean front) {
		Host.setUpDevice();
		if (front) {
			// Added before Host.open() so the camera screen already sees two cameras when it is
			// created.
			addFrontCamera();
		}
		camera = Host.open();
		return camera.get();
	}

	private static void addFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registers camera id 1 as front facing, so the settings screen built after this call
		// lists a second resolution and mirror entry.
		ShadowCamera.addCameraInfo(1, info);
	}

	/** Clicks the camera screen's settings button and brings up the settings it started. */
	private SettingsActivity openSettings() {
		camera.get().findViewById(R.id.settingsButton).performClick();
		return settingsStarted();
	}

	private SettingsActivity settingsStarted() {
		// Consumes the intent the camera screen recorded as started, so the settings screen gets
		// the same extras the app sent.
		Intent intent = shadowOf(camera.get()).getNextStartedActivity();
		// The camera screen is paused and stopped first, as it would be when covered by the
		// settings screen.
		camera.pause().stop();
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible();
		return settings.get();
	}

	/** Back from settings: the camera screen resumes and gets its surface again. */
	private void back() {
		settings.pause().stop().destroy();
		// Runs onRestart, onStart and onResume, which is where the camera screen reads the
		// settings that were just changed.
		camera.restart().start().resume();
		Host.createSurface(camera.get());
	}

	/** Taps the row of the preference with this key. */
	private static void tap(SettingsActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the adapter item to the preference object by identity and clicks that row,
			// passing i as both position and id.
			if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		// Runs the work the click posted, so the preference has reacted before the caller checks
		// it.
		Host.idle();
	}

	/** Taps a list preference's row and then the item at index in its dialog. */
	private static void pick(SettingsActivity activity, String key, int index) {
		tap(activity, key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Selecting the item writes the chosen value and updates the summary.
		dialog.getListView().performItemClick(null, index, index);
		// The list posts its dismiss to the dialog's window, which Robolectric never runs.
		dialog.dismiss();
		Host.idle();
	}

	private static CharSequence summary(SettingsActivity activity, String key) {
		return activity.findPreference(key).getSummary();
	}

	private static Object recorder(String field) throws Exception {
		Field f = MovieRecorder.class.getDeclaredField(field);
		f.setAccessible(true);
		// Private fields of the MovieRecorder singleton are read by reflection.
		return f.get(MovieRecorder.getInstance());
	}

	@Test
	public void resolutionListsComeFromTheCameraSizes() throws Exception {
		VideoillusionActivity activity = start(false);
		// One camera, opened with the menu key: no second resolution or mirror entry.
		View decor = activity.getWindow().getDecorView();
		// A down and up pair form a full menu key press, which opens settings here in place of the
		// button.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		SettingsActivity one = settingsStarted();
		assertNull(one.findPreference("resolution2"));
		assertNull(one.findPreference("mirror2"));
		assertEquals("Preview resolution", one.findPreference("resolution1").getTitle());
		back();

		// Two cameras: both lists, largest first, the recommended size marked and chosen.
		addFrontCamera();
		// Opened again after addFrontCamera(), so this settings screen is built with two cameras.
		SettingsActivity two = openSettings();
		assertEquals("Rear camera resolution", two.findPreference("resolution1").getTitle());
		for (String key : new String[] { "resolution1", "resolution2" }) {
			// Largest size first, and only the recommended 320 x 240 carries the marker.
			assertArrayEquals(new String[] { "640 x 480", "320 x 240 (recommended)" },
					((ListPreference) two.findPreference(key)).getEntries());
			assertEquals("320 x 240 (recommended)", summary(two, key));
			// Index 0 is the largest size, 640 x 480, and the summary follows the choice.
			pick(two, key, 0);
			assertEquals("640 x 480", summary(two, key));
		}
		Host.screenshot(two, "settings");
	}

	@Test
	public void qualitySummariesFollowTheChoice() {
		start(false);
		SettingsActivity activity = openSettings();
		assertEquals("48000 Hz", summary(activity, "audioquality"));
		assertEquals("70", summary(activity, "videoquality"));
		// Index 2 gives 22050 Hz and videoquality index 1 gives 90, matching the tables in the
		// last test.
		pick(activity, "audioquality", 2);
		pick(activity, "videoquality", 1);
		assertEquals("22050 Hz", summary(activity, "audioquality"));
		assertEquals("90", summary(activity, "videoquality"));
	}

	@Test
	public void thumbnailsFeedbackAndVersion() throws Exception {
		start(false);
		File thumb = new File(Environment.getExternalStorageDirectory(), "Videocamillusion/.thumb/a.jpg");
		assertTrue(thumb.createNewFile());
		SettingsActivity activity = openSettings();

		tap(activity, "deletevideothumb");
		// Polls up to 200 times at 5 ms, about one second, because the toast can appear after
		// tap() has idled.
		for (int i = 0; i < 200 && !ShadowToast.showedToast("Video thumbnails deleted"); i++) {
			Thread.sleep(5);
		}
		assertTrue(ShadowToast.showedToast("Video thumbnails deleted"));
		assertFalse(thumb.exists());

		tap(activity, "feedback");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Videocam Illusion Pro 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Videocam Illusion Pro 1.0", summary(activity, "version"));
	}

	@Test
	public void cameraScreenAppliesTheSettingsOnResume() throws Exception {
		VideoillusionActivity activity = start(true);
		SettingsActivity config = openSettings();
		// Index 0 makes both cameras use 640 x 480, which the later preview and recording asserts
		// check.
		pick(config, "resolution1", 0);
		pick(config, "resolution2", 0);
		pick(config, "audioquality", 2);
		pick(config, "videoquality", 1);
		for (String key : new String[] { "mirror2", "autofocustap", "volumekeys", "audiosave", "multicore",
				"highpriority", "debug" }) {
			// Each tap flips a checkbox from its default, and the asserts after back() check the
			// result of every flip.
			tap(config, key);
		}
		back();

		MovieRecorder recorder = MovieRecorder.getInstance();
		assertFalse(recorder.audioEnabled);
		assertEquals(22050, recorder.sampleRate);
		assertEquals(90, recorder("jpegQuality"));
		assertFalse(recorder.asyncEncoding);
		// With high priority turned off, the thread keeps the default priority.
		assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
		assertEquals(640, activity.cameraView.camera.getParameters().getPreviewSize().width);

		// The debug line shows the size and the frame rate after 30 frames.
		Host.sendFrames(activity, 30);
		assertEquals(View.VISIBLE, activity.debugView.getVisibility());
		assertTrue(activity.debugTextView.getText().toString().startsWith("640x480 - fps: "));

		// Tap to focus and the volume keys are off.
		activity.cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The touch did not ask the camera to autofocus.
		assertFalse(shadowOf(activity.cameraView.camera).hasRequestedAutoFocus());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Volume down left the first memory button's background as it was.
		assertEquals(R.drawable.mem1, shadowOf(activity.findViewById(R.id.mem1Button).getBackground()).getCreatedFromResId());

		// The front camera, at its chosen size, is not mirrored: its frame looks like the back one's.
		int backPixel = activity.cameraView.renderView.frameBitmap.getPixel(5, 100);
		activity.findViewById(R.id.changeCameraButton).performClick();
		Host.sendFrames(activity, 1);
		assertEquals(640, activity.cameraView.camera.getParameters().getPreviewSize().width);
		// The same pixel in the front frame shows that it was not mirrored.
		assertEquals(backPixel, activity.cameraView.renderView.frameBitmap.getPixel(5, 100));

		// A recording is made at the chosen size.
		activity.findViewById(R.id.changeCameraButton).performClick();
		activity.findViewById(R.id.saveButton).performClick();
		assertEquals(640, recorder("videoWidth"));
		assertEquals(480, recorder("videoHeight"));
		// Aborts the recording so none stays running after the test.
		recorder.abortRecording();
		Host.idle();
	}

	@Test
	public void qualityIndexAndRecommendedSizeRules() throws Exception {
		VideoillusionActivity activity = start(false);
		// Nothing stored ("-1"): the recommended size for an 800x480 screen.
		assertEquals(320, activity.cameraView.camera.getParameters().getPreviewSize().width);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Expected rate per stored index. Indices 4 and 5 and the out-of-range "9" give 48000, the
		// same as the default.
		int[] rates = { 48000, 44100, 22050, 11025, 48000, 48000, 48000 };
		// Expected JPEG quality per index. For example, i = 2 stores "2" for both keys and expects
		// 22050 Hz and 80; "9" falls back to 70, the default.
		int[] jpeg = { 95, 90, 80, 70, 60, 50, 70 };
		for (int i = 0; i < 7; i++) {
			String index = i == 6 ? "9" : "" + i;
			prefs.edit().putString("audioquality", index).putString("videoquality", index).commit();
			// Pausing and resuming makes the camera screen reapply the stored values.
			camera.pause().resume();
			assertEquals(rates[i], MovieRecorder.getInstance().sampleRate);
			assertEquals(jpeg[i], recorder("jpegQuality"));
		}
	}
}
