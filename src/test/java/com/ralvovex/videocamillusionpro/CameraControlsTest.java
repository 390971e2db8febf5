/*
 * Drives VideoillusionActivity on the simulated device from Host, clicking its controls and
 * checking button text, camera parameters through Robolectric shadows, toasts, preferences and
 * started intents. Every helper uses the controller and activity fields, so each test calls start
 * first. Where richCameras is used, it runs before start. Tests set the MovieRecorder singleton's
 * state directly to stand for a recording in progress, and set it back to STOPPED before the
 * assertions that follow.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovex.camera.CameraPreview;
import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.effects.EffectBase;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The camera screen's controls, driven from the app's start as StartApp opens it. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
	private ActivityController<VideoillusionActivity> controller;
	private VideoillusionActivity a;

	/** Back camera with zoom steps 1x/1.5x/2x and a torch; a front camera with defaults and only 640x480. */
	private static void richCameras() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		Camera.Parameters p = Camera.open(0).getParameters();
		p.set("zoom-supported", "true");
		p.set("max-zoom", "2");
		p.set("zoom-ratios", "100,150,200");
		shadowOf(p).setSupportedFlashModes("off", "torch");
		Camera.open(1).getParameters().set("preview-size-values", "640x480");
	}

	/**
	 * True opens through Host.open, which dismisses the first run's popup. False leaves the popup
	 * showing and only fires the surface callbacks.
	 */
	private VideoillusionActivity start(boolean closeWhatsNew) {
		Host.setUpDevice();
		if (closeWhatsNew) {
			controller = Host.open();
			a = controller.get();
			Host.idle();
			return a;
		}
		controller = Robolectric.buildActivity(VideoillusionActivity.class).setup().visible();
		a = controller.get();
		Host.createSurface(a);
		return a;
	}

	private View click(int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Running the main looper lets work posted by the click finish before the caller asserts.
		Host.idle();
		return v;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String popupTitle() {
		return ((TextView) a.messageDialog.findViewById(R.id.popupTitle)).getText().toString();
	}

	/** The text of the app's toast shown since the last call, read from its own view. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The reset makes the next call see only toasts shown after this one.
		ShadowToast.reset();
		return ((TextView) t.getView().findViewById(R.id.toastTextView)).getText().toString();
	}

	private static String image(View v) {
		// This gives the resource name of the view's background drawable, such as "flash_off".
		return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	/**
	 * The value must be a String or a Boolean. The pause/resume cycle makes the activity pick up
	 * the committed setting.
	 */
	private void resume(String key, Object value) {
		SharedPreferences.Editor e = prefs().edit();
		if (value instanceof String) e.putString(key, (String) value); else e.putBoolean(key, (Boolean) value);
		e.commit();
		controller.pause().resume();
	}

	private String labels() {
		return a.modeView.selectFilterButton.getText() + "/" + a.modeView.selectEffectButton.getText() + "/"
				+ a.modeView.selectMaskButton.getText();
	}

	@Test
	public void speedPanelStepsLabelAndRecorderSpeedOnlyWhileStopped() {
		start(true);
		click(R.id.speedButton);
		assertEquals(View.VISIBLE, a.findViewById(R.id.speedRatioTextView).getVisibility());
		assertEquals("1x", text(R.id.speedRatioTextView));
		click(R.id.speedUpButton);
		assertEquals("1.33x", text(R.id.speedRatioTextView));
		assertEquals(3, MovieRecorder.getInstance().audioSpeed);
		click(R.id.speedDownButton);
		click(R.id.speedDownButton);
		assertEquals("0.8x", text(R.id.speedRatioTextView));
		assertEquals(1, MovieRecorder.getInstance().audioSpeed);
		click(R.id.speedButton);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.speedUpButton).getVisibility());

		// While frames are being saved, the speed button only toasts and the panel stays hidden.
		MovieRecorder.getInstance().state = RecordState.SAVING_FRAMES;
		click(R.id.speedButton);
		MovieRecorder.getInstance().state = RecordState.STOPPED;
		assertEquals(a.getString(R.string.camera_no_speed_recording), toast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.speedUpButton).getVisibility());
	}

	@Test
	public void speedStopsAtTheEndsOfItsTable() {
		start(true);
		click(R.id.speedButton);
		// Three steps up from 1x would pass index 4, so the speed stays at 2x. Five steps down
		// likewise stop at 0.5x.
		for (int i = 0; i < 3; i++) click(R.id.speedUpButton);
		assertEquals("2x", text(R.id.speedRatioTextView));
		assertEquals(4, MovieRecorder.getInstance().audioSpeed);
		for (int i = 0; i < 5; i++) click(R.id.speedDownButton);
		assertEquals("0.5x", text(R.id.speedRatioTextView));
		assertEquals(0, MovieRecorder.getInstance().audioSpeed);
	}

	@Test
	public void zoomPanelStepsCameraZoomOrToastsWithoutZoom() {
		richCameras();
		start(true);
		click(R.id.zoomButton);
		assertEquals(View.VISIBLE, a.findViewById(R.id.zoomInButton).getVisibility());
		assertEquals("1x", text(R.id.zoomRatioTextView));
		click(R.id.zoomInButton);
		assertEquals("1.5x", text(R.id.zoomRatioTextView));
		assertEquals(1, a.cameraView.camera.getParameters().getZoom());
		// Two more steps in from index 1 stop at max-zoom 2.
		click(R.id.zoomInButton);
		click(R.id.zoomInButton);
		assertEquals("2x", text(R.id.zoomRatioTextView));
		assertEquals(2, a.cameraView.camera.getParameters().getZoom());
		click(R.id.zoomOutButton);
		assertEquals("1.5x", text(R.id.zoomRatioTextView));
		assertEquals(1, a.cameraView.camera.getParameters().getZoom());
		click(R.id.zoomButton);

		// On a camera without zoom support, the zoom button toasts and leaves the panel hidden.
		click(R.id.changeCameraButton); // the front camera has Robolectric's default: no zoom
		click(R.id.zoomButton);
		assertEquals(a.getString(R.string.camera_no_zoom), toast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.zoomInButton).getVisibility());
	}

	@Test
	public void flashButtonTogglesTorchAndItsImage() {
		richCameras();
		start(true);
		assertEquals("flash_off", image(a.flashButton));
		click(R.id.flashButton);
		assertEquals("flash_torch", image(a.flashButton));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, a.cameraView.camera.getParameters().getFlashMode());
		click(R.id.flashButton);
		assertEquals("flash_off", image(a.flashButton));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, a.cameraView.camera.getParameters().getFlashMode());
	}

	@Test
	public void switchCameraOpensTheOtherCameraWhileRecordingOnlyAtEqualSizes() {
		richCameras();
		start(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.changeCameraButton).getVisibility());
		click(R.id.changeCameraButton);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(a.cameraView.camera).isPreviewing());
		click(R.id.changeCameraButton);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// While recording, a switch between different frame sizes is refused and the same camera
		// object is kept.
		MovieRecorder.getInstance().state = RecordState.SAVING_FRAMES; // back 320x240, front 640x480
		Camera back = a.cameraView.camera;
		click(R.id.changeCameraButton);
		assertEquals(a.getString(R.string.camera_no_switch), toast());
		assertSame(back, a.cameraView.camera);

		MovieRecorder.getInstance().state = RecordState.STOPPED;
		// Once resolution1 makes the back camera 640x480, matching the front camera, the switch
		// goes through and the front camera's config selects its size index 1.
		resume("resolution1", "0"); // the back camera's largest size: 640x480
		MovieRecorder.getInstance().state = RecordState.SAVING_FRAMES;
		click(R.id.changeCameraButton);
		MovieRecorder.getInstance().state = RecordState.STOPPED;
		assertEquals(1, a.cameraView.cameraConfig.selectedIndex);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void memorySlotsSaveOnLongPressLoadOnPressAndVolumeKeysAndSurvivePause() {
		start(true);
		String none = a.getString(R.string.filter_none) + "/" + a.getString(R.string.effect_none) + "/"
				+ a.getString(R.string.mask_none);
		String saved = "Mono/Blur/" + a.getString(R.string.mask_8mm);
		click(R.id.memButton);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mem3Button).getVisibility());
		// Indices 2, 1 and 1 show as "Mono", "Blur" and the 8mm mask, the saved labels checked
		// later.
		a.cameraView.filterIndex = 2;
		a.cameraView.effectIndex = 1;
		a.cameraView.maskIndex = 1;
		a.findViewById(R.id.mem2Button).performLongClick();
		assertEquals(a.getString(R.string.camera_recorded_mem) + " 2", toast());
		assertEquals("mem2_selected", image(a.findViewById(R.id.mem2Button)));

		click(R.id.mem1Button);
		assertEquals(none, labels());
		assertEquals("mem1_selected", image(a.findViewById(R.id.mem1Button)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(saved, labels());
		assertEquals("mem2_selected", image(a.findViewById(R.id.mem2Button)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(none, labels());

		controller.pause().resume();
		click(R.id.mem2Button);
		assertEquals(saved, labels());
		click(R.id.memButton);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mem2Button).getVisibility());
	}

	@Test
	public void presetSlotKeepsEveryIndexAndUpToThreeLevelsPerSection() {
		start(true);
		CameraPreview v = a.cameraView;
		v.filterIndex = 1; // Customized: 3 levels
		v.effectIndex = 12; // Fisheye: 2 levels
		v.maskIndex = 2; // Rain: 2 levels
		int[][] levels = { { 11, 12, 13 }, { 21, 22 }, { 31, 32 } };
		// Each selected item's levels array receives the saved values, which are 3, 2 and 2 long.
		for (int s = 0; s < 3; s++) System.arraycopy(levels[s], 0, v.getSelectedItem(s).levels, 0, levels[s].length);
		a.savePreset(2);
		// Overwriting with 50 ensures loadPreset(2) must restore the values rather than find them
		// left in place.
		for (int s = 0; s < 3; s++) Arrays.fill(v.getSelectedItem(s).levels, 50);
		// Slot 0, never saved here, sets all three indices to 0.
		a.loadPreset(0);
		assertEquals(0, v.filterIndex + v.effectIndex + v.maskIndex);
		a.loadPreset(2);
		assertEquals("1/12/2", v.filterIndex + "/" + v.effectIndex + "/" + v.maskIndex);
		for (int s = 0; s < 3; s++) {
			EffectBase item = v.getSelectedItem(s);
			// The loaded item reports exactly as many levels as were saved.
			assertEquals(levels[s].length, item.levelCount);
			assertTrue(Arrays.equals(levels[s], item.levels));
		}
	}

	@Test
	public void firstRunClearsSettingsAndShowsWhatsNewOnce() {
		Host.setUpDevice();
		// A setting written before the first start is wiped by the first run, so the debug view
		// stays hidden.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("debug", true).commit();
		start(false);
		assertTrue(a.messageDialog.isShowing());
		assertEquals(a.getString(R.string.popup_new_title) + " (1/4)", popupTitle());
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(View.INVISIBLE, a.debugView.getVisibility());
		// The preview stays paused while the popup is open and resumes on OK.
		assertTrue(a.cameraView.paused);
		a.messageDialog.findViewById(R.id.okButton).performClick();
		Host.idle();
		assertFalse(a.cameraView.paused);

		// After the first run the setting survives a restart and takes effect.
		resume("debug", true); // not a first run any more: the setting stays and applies
		assertFalse(a.messageDialog.isShowing());
		assertEquals(View.VISIBLE, a.debugView.getVisibility());
	}

	@Test
	public void infoPopupPagesPromoLinkAndOk() {
		start(true);
		click(R.id.infoButton);
		assertTrue(a.messageDialog.isShowing());
		assertTrue(a.cameraView.paused);
		assertEquals(a.getString(R.string.popup_info_title) + " (2/4)", popupTitle());
		a.messageDialog.findViewById(R.id.right_button).performClick();
		assertEquals(a.getString(R.string.popup_tips_title) + " (3/4)", popupTitle());
		a.messageDialog.findViewById(R.id.right_button).performClick();
		assertEquals(a.getString(R.string.popup_more_apps_title) + " (4/4)", popupTitle());
		// Pending main-looper work runs before the page's list is read.
		Host.idle();
		ViewGroup list = (ViewGroup) ((ViewGroup) a.messageDialog.findViewById(R.id.frameLayout)).getChildAt(0);
		list.getChildAt(0).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(a.getString(R.string.popup_more_apps_camera_illusion_market_link), link.getDataString());
		a.messageDialog.findViewById(R.id.left_button).performClick();
		assertEquals(a.getString(R.string.popup_tips_title) + " (3/4)", popupTitle());

		a.messageDialog.findViewById(R.id.okButton).performClick();
		Host.idle();
		assertFalse(a.messageDialog.isShowing());
		assertFalse(a.cameraView.paused);
	}

	@Test
	public void popupPagesWrapAtBothEnds() {
		start(false); // the first run's popup, on page 1
		a.messageDialog.findViewById(R.id.left_button).performClick();
		assertEquals(a.getString(R.string.popup_more_apps_title) + " (4/4)", popupTitle());
		a.messageDialog.findViewById(R.id.right_button).performClick();
		assertEquals(a.getString(R.string.popup_new_title) + " (1/4)", popupTitle());
	}

	@Test
	public void galleryThumbnailSettingsMenuAndBackLeaveTheCameraScreen() {
		start(true);
		click(R.id.galleryButton);
		assertEquals(MoviesSelectorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(R.id.thumbButton);
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(player.getStringExtra("uri").startsWith(MediaUtils.getExternalStoragePath() + "/Videocamillusion/"));

		Camera camera = a.cameraView.camera;
		click(R.id.settingsButton);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening settings releases the camera and clears the view's reference to it.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(a.cameraView.camera);
		a.onCreateOptionsMenu(new RoboMenu(a));
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A new surface gets a camera again, so the back key's release can be checked.
		Host.createSurface(a);
		camera = a.cameraView.camera;
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(camera).isReleased());
		assertNull(a.cameraView.camera);
	}

	@Test
	public void tapOnPreviewFocusesOnlyWhileEnabled() {
		start(true);
		// With autofocustap off, a touch on the screen requests no autofocus. Turning it on makes
		// the same touch request one.
		resume("autofocustap", false);
		View screen = a.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 240, 0));
		assertFalse(shadowOf(a.cameraView.camera).hasRequestedAutoFocus());
		resume("autofocustap", true);
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 240, 0));
		assertTrue(shadowOf(a.cameraView.camera).hasRequestedAutoFocus());
	}

	@Test
	public void debugSettingShowsSizeAndFpsAfterThirtyFrames() {
		start(true);
		resume("debug", true);
		assertEquals(View.VISIBLE, a.debugView.getVisibility());
		// The debug text stays empty through 29 frames and is filled on the 30th, giving the
		// preview size and frame rate.
		Host.sendFrames(a, 29);
		assertEquals("", a.debugTextView.getText().toString());
		Host.sendFrames(a, 1);
		assertTrue(a.debugTextView.getText().toString(), a.debugTextView.getText().toString().matches("320x240 - fps: [0-9.,]+"));
	}

	@Test
	public void recordWithoutStorageToastsAndRecordsNothing() {
		start(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.saveButton);
		assertEquals(a.getString(R.string.camera_no_sd), toast());
		assertEquals(RecordState.STOPPED, MovieRecorder.getInstance().state);
		assertEquals(View.INVISIBLE, a.counterTextView.getVisibility());
		String[] files = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion").list();
		for (String f : files) assertFalse(f, f.endsWith(".mov"));
	}
}
