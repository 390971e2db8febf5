/*
 * Runs the camera screen. onCreate builds a CameraPreview, inflates the button overlay and the
 * illusion panel, hands each button a listener object that receives this activity, and stacks the
 * views as content. The mode field and setMode decide which controls are visible across three
 * modes, and Back steps from config to illusion to camera. Filter, effect and mask selections with
 * their levels can be captured into three memory slots. onPause writes these slots to a
 * preferences file, and onResume reads them back along with user settings from the default
 * preferences. The shared MovieRecorder singleton gets its handler, speed and encoding options
 * from here, and when Flags.enabled is false an ad view is added and the speed range is narrowed.
 */
package com.ralvovex.videocamillusionpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovex.algorithm.Image;
import com.ralvovex.camera.CameraPreview;
import com.ralvovex.camera.ui.IllusionConfigLayout;
import com.ralvovex.camera.ui.IllusionSelectDialog;
import com.ralvovex.camera.ui.PopupDialog;
import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.config.Flags;
import com.ralvovex.effects.EffectBase;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;
import com.google.ads.AdView;
import com.google.ads.ai;
import com.google.ads.am;
import com.google.ads.as;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * main illusion activity
 */
public class VideoillusionActivity extends Activity implements am {
	/**
	 * Log tag for the hosts-file check messages in a().
	 */
	final static String TAG = "vid";
	/**
	 * Null when onCreate could not create the preview or select a camera; onResume, onPause and
	 * onCreateOptionsMenu check for that before touching it.
	 */
	CameraPreview cameraView;
	IllusionConfigLayout modeView;
	private FrameLayout adContainer;
	private AdView adView;
	TextView counterTextView;
	private View cameraLayout;
	View debugView;

	/**
	 * Whether the zoom, speed and memory groups are expanded; setMode and the update methods for
	 * each group read them, and onCreate resets all three to false.
	 */
	boolean zoomExpanded;
	boolean speedExpanded;
	boolean memExpanded;

	TextView debugTextView;

	private Button illusionButton;
	Button saveButton;
	ImageButton thumbButton;
	private Button proButton;

	private Button settingsButton;
	private Button infoButton;
	private Button galleryButton;
	private Button changeCameraButton;
	Button flashButton;

	IllusionSelectDialog selectDialog;
	PopupDialog messageDialog;

	private Button zoomButton;
	private Button zoomInButton;
	private Button zoomOutButton;
	TextView zoomRatioTextView;

	private Button speedButton;
	private Button speedUpButton;
	private Button speedDownButton;
	private TextView speedRatioTextView;

	private Button memButton;
	private Button mem1Button;
	private Button mem2Button;
	private Button mem3Button;

	/**
	 * Labels indexed by speedIndex; the start index 2 makes the label begin at "1x".
	 */
	private String [] speedLabels = new String[] {"0.5x","0.8x","1x","1.33x","2x"};
	/**
	 * Three memory slots of twelve ints each: [0] filter index, [1..3] filter levels, [4] effect
	 * index, [5..7] effect levels, [8] mask index, [9..11] mask levels. savePreset and loadPreset
	 * share this layout, and onPause and onResume persist it under keys a0..a11, b0..b11 and
	 * c0..c11.
	 */
	private int[][] presets = new int[3][12];
	private int[] presetBuffer = new int[12];
	/**
	 * Slot last chosen with the volume keys, 0..2, or -1 for none; -1 leaves every memory button
	 * unhighlighted.
	 */
	int selectedMem = -1;
	/**
	 * Index into speedLabels; it is also copied to MovieRecorder.audioSpeed on each change.
	 */
	private int speedIndex = 2;

	private View toastView;
	private TextView toastTextView;
	private Toast toast;

	private Handler handler;
	/**
	 * Larger and smaller screen dimension, set once in onCreate whatever the orientation; they
	 * size the dialogs and the ad container and are passed to the settings activity.
	 */
	public int screenMax;
	private int screenMin;

	private LayoutInflater inflater;

	/**
	 * Stays false until onResume reads the "volumekeys" preference, so the volume keys keep their
	 * default behavior before that or when no camera view exists.
	 */
	private boolean volumeKeysEnabled;
	private boolean debugEnabled;

	/**
	 * Set in onResume when the installed version code is greater than the stored one; a() shows
	 * nothing while it is true.
	 */
	private boolean upgraded;

	/**
	 * Values for the mode field; mode starts at 0, MODE_CAMERA, before setMode is first called.
	 */
	static final int MODE_CAMERA = 0;
	static final int MODE_ILLUSION = 1;
	static final int MODE_ILLUSION_CONFIG = 2;

	private boolean cameraReady;

	/**
	 * The current mode (MODE_CAMERA, MODE_ILLUSION or MODE_ILLUSION_CONFIG)
	 */
	int mode;

	/**
	 * stores the flash mode of the current camera and updates the flash button
	 */
	static void setFlashMode(VideoillusionActivity activity, int flashMode) {
		// Only 0 and 1 change the drawable; any other value is stored on the selected camera but
		// leaves the button as it was.
		activity.cameraView.cameraConfig.getSelectedCamera().flashMode = flashMode;
		switch (flashMode) {
		case 0:
			activity.flashButton.setBackgroundResource(R.drawable.flash_off);
			break;
		case 1:
			activity.flashButton.setBackgroundResource(R.drawable.flash_torch);
			break;
		}
	}

	/**
	 * Stores the mode first, so the key handlers see the new value, then sets the visibility of
	 * the overlay controls for that mode.
	 */
	final void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case MODE_CAMERA:
			// Camera mode hides the illusion panel and shows the top-row buttons; each expandable
			// group shows its extra controls only when its flag is set, while the group button's
			// drawable is left to the update methods.
			modeView.setVisibility(View.INVISIBLE);
			// The pro button is hidden when Flags.enabled is true and shown otherwise.
			if (Flags.enabled)
				proButton.setVisibility(View.INVISIBLE);
			else
				proButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
			infoButton.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.VISIBLE);
			// The switch-camera button is shown only when more than one camera exists.
			if (cameraView.cameraConfig.count > 1)
				changeCameraButton.setVisibility(View.VISIBLE);
			else
				changeCameraButton.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.VISIBLE);

			zoomButton.setVisibility(View.VISIBLE);
			if (zoomExpanded) {
				zoomRatioTextView.setVisibility(View.VISIBLE);
				zoomInButton.setVisibility(View.VISIBLE);
				zoomOutButton.setVisibility(View.VISIBLE);
			} else {
				zoomRatioTextView.setVisibility(View.INVISIBLE);
				zoomInButton.setVisibility(View.INVISIBLE);
				zoomOutButton.setVisibility(View.INVISIBLE);
			}

			speedButton.setVisibility(View.VISIBLE);
			if (speedExpanded) {
				speedRatioTextView.setVisibility(View.VISIBLE);
				speedUpButton.setVisibility(View.VISIBLE);
				speedDownButton.setVisibility(View.VISIBLE);
			} else {
				speedRatioTextView.setVisibility(View.INVISIBLE);
				speedUpButton.setVisibility(View.INVISIBLE);
				speedDownButton.setVisibility(View.INVISIBLE);
			}

			memButton.setVisibility(View.VISIBLE);
			if (memExpanded) {
				mem1Button.setVisibility(View.VISIBLE);
				mem2Button.setVisibility(View.VISIBLE);
				mem3Button.setVisibility(View.VISIBLE);
			} else {
				mem1Button.setVisibility(View.INVISIBLE);
				mem2Button.setVisibility(View.INVISIBLE);
				mem3Button.setVisibility(View.INVISIBLE);
			}
			break;
		case MODE_ILLUSION:
			// Illusion mode shows the main panel and hides the camera controls, expanded groups
			// included, without touching the expanded flags, so going back to camera mode restores
			// them.
			modeView.showMainPanel();
			proButton.setVisibility(View.INVISIBLE);
			settingsButton.setVisibility(View.INVISIBLE);
			galleryButton.setVisibility(View.INVISIBLE);
			infoButton.setVisibility(View.INVISIBLE);
			changeCameraButton.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			speedButton.setVisibility(View.INVISIBLE);
			speedRatioTextView.setVisibility(View.INVISIBLE);
			speedUpButton.setVisibility(View.INVISIBLE);
			speedDownButton.setVisibility(View.INVISIBLE);
			zoomButton.setVisibility(View.INVISIBLE);
			zoomRatioTextView.setVisibility(View.INVISIBLE);
			zoomInButton.setVisibility(View.INVISIBLE);
			zoomOutButton.setVisibility(View.INVISIBLE);

			memButton.setVisibility(View.INVISIBLE);
			mem1Button.setVisibility(View.INVISIBLE);
			mem2Button.setVisibility(View.INVISIBLE);
			mem3Button.setVisibility(View.INVISIBLE);
			modeView.setVisibility(View.VISIBLE);
			break;
		case MODE_ILLUSION_CONFIG:
			// Only swaps the panel inside modeView and keeps the button visibility set by
			// MODE_ILLUSION. This mode is entered from there and goes back there on Back.
			modeView.showConfigPanel();
			break;
		}
	}

	/**
	 * Shows or hides the zoom in and out buttons and the ratio label according to zoomExpanded and
	 * swaps the zoom button drawable to match, so the flag must be changed before the call.
	 */
	final void updateZoomButtons() {
		if (zoomExpanded) {
			zoomInButton.setVisibility(View.VISIBLE);
			zoomOutButton.setVisibility(View.VISIBLE);
			zoomRatioTextView.setVisibility(View.VISIBLE);
			zoomButton.setBackgroundResource(R.drawable.zoom_selected);
		} else {
			zoomInButton.setVisibility(View.INVISIBLE);
			zoomOutButton.setVisibility(View.INVISIBLE);
			zoomRatioTextView.setVisibility(View.INVISIBLE);
			zoomButton.setBackgroundResource(R.drawable.zoom_unpressed);
		}
	}

	/**
	 * Same pattern for the speed group, driven by speedExpanded.
	 */
	final void updateSpeedButtons() {
		if (speedExpanded) {
			speedUpButton.setVisibility(View.VISIBLE);
			speedDownButton.setVisibility(View.VISIBLE);
			speedRatioTextView.setVisibility(View.VISIBLE);
			speedButton.setBackgroundResource(R.drawable.speed_selected);
		} else {
			speedUpButton.setVisibility(View.INVISIBLE);
			speedDownButton.setVisibility(View.INVISIBLE);
			speedRatioTextView.setVisibility(View.INVISIBLE);
			speedButton.setBackgroundResource(R.drawable.speed_unselected);
		}
	}

	/**
	 * Same pattern for the three memory buttons, driven by memExpanded.
	 */
	final void updateMemButtons() {
		if (memExpanded) {
			mem1Button.setVisibility(View.VISIBLE);
			mem2Button.setVisibility(View.VISIBLE);
			mem3Button.setVisibility(View.VISIBLE);
			memButton.setBackgroundResource(R.drawable.mem_selected);
		} else {
			mem1Button.setVisibility(View.INVISIBLE);
			mem2Button.setVisibility(View.INVISIBLE);
			mem3Button.setVisibility(View.INVISIBLE);
			memButton.setBackgroundResource(R.drawable.mem_unselected);
		}
	}

	/**
	 * Resets all three memory buttons to their plain drawables before highlighting one, so an
	 * earlier highlight never stays; selectedMem -1 leaves none highlighted.
	 */
	final void updateMemBackgrounds() {
		mem1Button.setBackgroundResource(R.drawable.mem1);
		mem2Button.setBackgroundResource(R.drawable.mem2);
		mem3Button.setBackgroundResource(R.drawable.mem3);
		// highlight the selected memory
		switch (selectedMem) {
			case 0:
				mem1Button.setBackgroundResource(R.drawable.mem1_selected);	break;
			case 1:
				mem2Button.setBackgroundResource(R.drawable.mem2_selected);	break;
			case 2:
				mem3Button.setBackgroundResource(R.drawable.mem3_selected);	break;
		}
	}

    /**
     * Expects speedIndex within 0..4, the range increaseSpeed and decreaseSpeed keep it in.
     */
    private void updateSpeedLabel() {
    	speedRatioTextView.setText(speedLabels[speedIndex]);
    }

	/**
	 * opens the settings activity
	 */
	final void openSettings() {
		// The camera is released before the settings activity starts. screenMax and screenMin
		// travel as width and height, so the settings screen gets landscape dimensions.
		cameraView.releaseCamera();
		Intent settingsActivity = new Intent(this,
				SettingsActivity.class);
		settingsActivity.putExtra("width", screenMax);
		settingsActivity.putExtra("height", screenMin);
		startActivity(settingsActivity);
	}

	/**
	 * checks /etc/hosts for blocked admob hosts
	 */
	private static boolean isAdBlockerDetected() {
		// Reads /etc/hosts line by line and returns true at the first line containing "admob". A
		// missing or unreadable file, or any other exception, gives false, and the reader is
		// closed in finally on every path.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/etc/hosts")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("admob")) {
					return true;
				}
			}
		}

		catch (Exception fnf) {
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return false;

	}

	/**
	 * Implements a() from am. When the hosts check matches and the last resume found no version
	 * upgrade, one time in three (nextInt(3) returns 0 for one of its three values) it pauses the
	 * preview and opens page 3 of the message dialog.
	 */
	@Override
	public final void a() {
		if (isAdBlockerDetected()) {
			Log.i(TAG, "AD BLocker detected");
			if (upgraded == false) {
				Random r = new Random();
				if (r.nextInt(3) == 0) {
					cameraView.paused = true;
					messageDialog.content.currentPage = 3;
					messageDialog.content.showPage();
					messageDialog.show();
				}
			}
		} else {
			Log.i(TAG, "No AD BLocker");
		}
	}

	/**
	 * Copies the current filter, effect and mask selection into slot n (0..2). Each block writes
	 * the index at its base (0, 4 or 8) and the item's levels from base+1 on. For example, a
	 * filter with levelCount 2 fills [1] and [2] and leaves [3] with its old value. The layout has
	 * room for at most three levels per item; a fourth would land on the next block's index slot.
	 */
	public final void savePreset(int n) {
		presets[n][0] = cameraView.filterIndex;
		EffectBase item = cameraView.getSelectedItem(0);
		int offset = 0;
		for (int i=0; i<item.levelCount; i++) {
			// offset is raised before the write, so the first level lands at base+1 and not on the
			// index slot.
			offset++;
			presets[n][offset] = item.levels[i];
		}
		presets[n][4] = cameraView.effectIndex;
		item = cameraView.getSelectedItem(1);
		offset = 4;
		for (int i=0; i<item.levelCount; i++) {
			offset++;
			presets[n][offset] = item.levels[i];
		}
		presets[n][8] = cameraView.maskIndex;
		item = cameraView.getSelectedItem(2);
		offset = 8;
		for (int i=0; i<item.levelCount; i++) {
			offset++;
			presets[n][offset] = item.levels[i];
		}
	}

	/**
	 * shows a toast with the given text
	 */
	public final void showToast(String info) {
		// Reuses the one Toast built in onCreate with the custom layout and only replaces its
		// text. It works before the camera view exists, which onCreate relies on for the no-camera
		// message.
		toastTextView.setText(info);
		toast.show();
	}

	/**
	 * Refreshes the three selection buttons on the illusion panel from the items for slot 0
	 * (filter), 1 (effect) and 2 (mask), showing each config button only when that item has at
	 * least one level. Called after a preset is loaded and at the end of onCreate.
	 */
	public final void updateIllusionLabels() {
		EffectBase item = cameraView.getSelectedItem(0);
		modeView.selectFilterButton.setText(item.title);
		if (item.levelCount==0)
			modeView.configFilterButton.setVisibility(View.INVISIBLE);
		else
			modeView.configFilterButton.setVisibility(View.VISIBLE);

		item = cameraView.getSelectedItem(1);
		modeView.selectEffectButton.setText(item.title);
		if (item.levelCount==0)
			modeView.configEffectButton.setVisibility(View.INVISIBLE);
		else
			modeView.configEffectButton.setVisibility(View.VISIBLE);

		item = cameraView.getSelectedItem(2);
		modeView.selectMaskButton.setText(item.title);
		if (item.levelCount==0)
			modeView.configMaskButton.setVisibility(View.INVISIBLE);
		else
			modeView.configMaskButton.setVisibility(View.VISIBLE);

		modeView.postInvalidate();
	}

	/**
	 * Reverse of savePreset with the same 0/4/8 layout: each index is assigned from slot n first,
	 * then the stored levels are written into the item getSelectedItem returns after that
	 * assignment. Slots never saved hold zeros, the default onResume reads for missing keys.
	 */
	public final void loadPreset(int n) {
		cameraView.filterIndex = presets[n][0];
		EffectBase item = cameraView.getSelectedItem(0);
		int offset = 0;
		for (int i=0; i<item.levelCount; i++) {
			offset++;
			item.levels[i] = presets[n][offset];
		}
		cameraView.effectIndex = presets[n][4];
		item = cameraView.getSelectedItem(1);
		offset = 4;
		for (int i=0; i<item.levelCount; i++) {
			offset++;
			item.levels[i] = presets[n][offset];
		}
		cameraView.maskIndex = presets[n][8];
		item = cameraView.getSelectedItem(2);
		offset = 8;
		for (int i=0; i<item.levelCount; i++) {
			offset++;
			item.levels[i] = presets[n][offset];
		}
		// Both flags are set only after all three blocks are written; Image.needsRebuild is
		// static, so it is shared by every user of Image.
		Image.needsRebuild = true;
		cameraView.maskReady = false;
	}

	/**
	 * Synchronized with decreaseSpeed, so both change speedIndex under the activity's lock. With
	 * Flags.enabled the index can reach 4 (2x); otherwise it stops at 3 (1.33x). Example: index 3
	 * without the flag tests 4<=3, which is false, so it stays at 3.
	 */
	public final synchronized void increaseSpeed() {

		boolean b;

		if(Flags.enabled){
			b=speedIndex+1<=4;
		}else{
			b= speedIndex+1<=3;
		}
		if (b) {
			speedIndex++;
		}
		// Label and recorder are updated even when the index did not move; audioSpeed gets the
		// index, not the ratio.
		updateSpeedLabel();
		MovieRecorder.getInstance().audioSpeed = speedIndex;
	}

	/**
	 * The lower bound is 0 (0.5x) with Flags.enabled and 2 (1x) otherwise, so without the flag
	 * only 1x and 1.33x can be reached from the start value of 2.
	 */
	public final synchronized void decreaseSpeed() {

		boolean b;

		if(Flags.enabled){
			b=speedIndex-1>=0;
		}else{
			b= speedIndex-1>=2;
		}
		if (b) {
			speedIndex--;
		}
		updateSpeedLabel();
		MovieRecorder.getInstance().audioSpeed = speedIndex;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and flags that follow must be requested before setContentView, which
		// comes near the end of this method.
		super.onCreate(savedInstanceState);

		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// LAYOUT_NO_LIMITS lets the window extend past the screen decorations, together with the
		// fullscreen flag above.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// create project directories in advance
		MediaUtils.createFolders(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/");

		// For an 800x480 display, screenMax is 800 and screenMin is 480 in either orientation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenMax = Math.max(display.getWidth(), display.getHeight());
		screenMin = Math.min(display.getWidth(), display.getHeight());
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		handler = new Handler();
		// The message dialog is built before the camera check, so it exists for onResume and a();
		// its dismiss listener receives this activity.
		messageDialog = new PopupDialog(this, screenMax, screenMin);
		messageDialog.setOnDismissListener(new SelectDialogDismissListener(
				this));

		// custom toast
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		// The inflated view replaces the toast's default view, and toastTextView is the text that
		// showToast changes.
		toastView = inflater.inflate(R.layout.toast, null);
		toastView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dialog));
		toast.setView(toastView);
		toastTextView = (TextView) toastView.findViewById(R.id.toastTextView);

		toast.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, 0, 0);

		// Default for async encoding; onResume later uses it as the fallback for the "multicore"
		// preference.
		MovieRecorder.getInstance().asyncEncoding = true;

		// This handler replaces the one created above and is the one passed to the camera view,
		// the recorder, the illusion panel and the select dialog.
		handler = new UiMessageHandler(this);

		// If the camera view cannot be created, or no camera opens so it has no camera options,
		// setup stops after the toast and no content view is set; onResume and onPause skip their
		// work then.
		try {
			cameraView = new CameraPreview(getApplicationContext(), handler,
					screenMax, screenMin);
			cameraView.cameraConfig.getSelectedCamera();
		} catch (Exception e) {
			cameraView = null;
			showToast(getString(R.string.camera_no_camera));
			return;
		}

		// These resets run only when a camera was found.
		zoomExpanded = false;
		cameraReady = false;
		speedExpanded = false;
		memExpanded = false;
		selectedMem  = -1;
		// Overlay holding the camera buttons; its views are looked up by id and given their start
		// drawables below.
		cameraLayout = inflater.inflate(R.layout.camera, null);

		// debug
		debugView = inflater.inflate(R.layout.debug, null);
		debugView.setVisibility(View.INVISIBLE);
		debugTextView = (TextView)debugView.findViewById(R.id.debugTextView);

		saveButton = (Button) cameraLayout.findViewById(R.id.saveButton);
		saveButton.setBackgroundResource(R.drawable.save_unpressed);

		illusionButton = (Button) cameraLayout.findViewById(R.id.illusionButton);
		illusionButton.setBackgroundResource(R.drawable.illusion_button);

		thumbButton = (ImageButton) cameraLayout.findViewById(R.id.thumbButton);
		counterTextView = (TextView) cameraLayout
				.findViewById(R.id.counterTextView);

		proButton = (Button) cameraLayout.findViewById(R.id.proButton);
		proButton.setBackgroundResource(R.drawable.pro);
		settingsButton = (Button) cameraLayout.findViewById(R.id.settingsButton);
		settingsButton.setBackgroundResource(R.drawable.settings);
		infoButton = (Button) cameraLayout.findViewById(R.id.infoButton);
		infoButton.setBackgroundResource(R.drawable.info);
		galleryButton = (Button) cameraLayout.findViewById(R.id.galleryButton);
		galleryButton.setBackgroundResource(R.drawable.gallery);
		changeCameraButton = (Button) cameraLayout.findViewById(R.id.changeCameraButton);
		changeCameraButton.setBackgroundResource(R.drawable.change_camera);

		flashButton = (Button) cameraLayout.findViewById(R.id.flashButton);
		flashButton.setBackgroundResource(R.drawable.flash_off);

		zoomButton = (Button) cameraLayout.findViewById(R.id.zoomButton);
		zoomButton.setBackgroundResource(R.drawable.zoom_unpressed);
		zoomInButton = (Button) cameraLayout.findViewById(R.id.zoomInButton);
		zoomInButton.setBackgroundResource(R.drawable.zoom_in);
		zoomOutButton = (Button) cameraLayout.findViewById(R.id.zoomOutButton);
		zoomOutButton.setBackgroundResource(R.drawable.zoom_out);
		zoomRatioTextView = (TextView) cameraLayout.findViewById(R.id.zoomRatioTextView);

		speedButton = (Button) cameraLayout.findViewById(R.id.speedButton);
		speedButton.setBackgroundResource(R.drawable.speed_unselected);
		speedUpButton = (Button) cameraLayout.findViewById(R.id.speedUpButton);
		speedUpButton.setBackgroundResource(R.drawable.zoom_in);
		speedDownButton = (Button) cameraLayout.findViewById(R.id.speedDownButton);
		speedDownButton.setBackgroundResource(R.drawable.zoom_out);
		speedRatioTextView = (TextView) cameraLayout.findViewById(R.id.speedRatioTextView);

		memButton = (Button) cameraLayout.findViewById(R.id.memButton);
		memButton.setBackgroundResource(R.drawable.mem_unselected);
		mem1Button = (Button) cameraLayout.findViewById(R.id.mem1Button);
		mem1Button.setBackgroundResource(R.drawable.mem1);
		mem2Button = (Button) cameraLayout.findViewById(R.id.mem2Button);
		mem2Button.setBackgroundResource(R.drawable.mem2);
		mem3Button = (Button) cameraLayout.findViewById(R.id.mem3Button);
		mem3Button.setBackgroundResource(R.drawable.mem3);

		// hide things if no media yet
		thumbButton.setVisibility(View.INVISIBLE);
		counterTextView.setVisibility(View.INVISIBLE);
		// Applies the freshly reset flags, so every group starts collapsed with its unselected
		// drawable.
		updateZoomButtons();
		updateSpeedButtons();
		updateMemButtons();

		updateSpeedLabel();
		// The recorder starts with the same speed index the label shows.
		MovieRecorder.getInstance().audioSpeed = speedIndex;

		// link buttons to their actions
		thumbButton.setOnClickListener(new PlayerLaunchClickListener(this));
		illusionButton.setOnClickListener(new CycleModeClickListener(this));

		saveButton.setOnClickListener(new ResolutionClickListener(this));
		proButton.setOnClickListener(new GoProButtonListener(this));
		settingsButton.setOnClickListener(new SettingsButtonListener(this));
		infoButton.setOnClickListener(new InfoButtonListener(this));
		galleryButton.setOnClickListener(new GalleryClickListener(this));
		changeCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
		flashButton.setOnClickListener(new RotateClickListener(this));

		zoomButton.setOnClickListener(new ZoomClickListener(this));
		// The zoom label starts from the selected camera's current zoom.
		zoomRatioTextView.setText(cameraView.cameraConfig.getSelectedCamera().getZoomLabel());

		zoomInButton.setOnClickListener(new IncreaseValueListener(this));
		zoomOutButton.setOnClickListener(new DecreaseValueListener(this));

		speedButton.setOnClickListener(new ToggleRecordModeListener(this));

		speedUpButton.setOnClickListener(new CaptureClickListener(this));
		speedDownButton.setOnClickListener(new RecordClickListener(this));

		memButton.setOnClickListener(new ToggleSecondaryModeListener(this));
		mem1Button.setOnClickListener(new ModeZeroClickListener(this));
		mem1Button.setOnLongClickListener(new ModeZeroLongClickListener(this));
		mem2Button.setOnClickListener(new ModeOneClickListener(this));
		mem2Button.setOnLongClickListener(new ModeOneLongClickListener(this));
		mem3Button.setOnClickListener(new ModeTwoClickListener(this));
		mem3Button.setOnLongClickListener(new ModeThreeLongClickListener(this));

		// The recorder singleton gets this activity's handler and context and is set to STOPPED
		// before any recording starts.
		MovieRecorder.getInstance().setHandler(handler);
		MovieRecorder.getInstance().setContext(this);

		MovieRecorder.getInstance().state = RecordState.STOPPED;

		LinearLayout illusionModeView = (LinearLayout) inflater.inflate(
				R.layout.mode_illusion, null);
		LinearLayout illusionConfig = (LinearLayout) inflater.inflate(
				R.layout.mode_illusion_config, null);
		// The illusion panel wraps the two inflated layouts; setMode switches between its main and
		// config panels.
		modeView = new IllusionConfigLayout(this, handler, screenMax, screenMin);
		modeView.init(illusionModeView, illusionConfig);

		// not doing ads on pro
		if (Flags.enabled==false) {
			// Masks screenLayout with the xlarge size bits and compares; xlarge screens get as.c,
			// other screens as.a.
			boolean xlargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

			// Create an ad.
			if (!xlargeScreen)
				adView = new AdView(this, as.a , "YOUR_ADMOB_PUBLISHER_ID");
			else
				adView = new AdView(this, as.c , "YOUR_ADMOB_PUBLISHER_ID");
			adView.a(this);

			adView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Ad view and container both take five sixths of the long side and the full short
			// side; with screenMax 800, 800*5/6 is 666 after integer division.
			adView.setLayoutParams(new ViewGroup.LayoutParams(screenMax*5/6, screenMin ));
			adContainer = new FrameLayout(this);
			adContainer.setLayoutParams(new ViewGroup.LayoutParams(screenMax*5/6, screenMin ));

			adContainer.addView(adView);

			// Initiate a generic request to load it with an ad.
			ai request = new ai();
			adView.a(request);

		}

		// setMode touches the overlay buttons and modeView, so it can only run after both are
		// built.
		setMode(MODE_CAMERA);

		// The select dialog gets the preview's filter, effect and mask lists.
		selectDialog = new IllusionSelectDialog(this, handler, screenMax,
				screenMin, cameraView.filters, cameraView.effects, cameraView.masks);
		selectDialog.setOnDismissListener(new OptionDialogDismissListener(
				this));

		// Views stack in the order they are added: preview, render view, ads, illusion panel,
		// debug view, and the button overlay last, so it is drawn on top.
		setContentView(cameraView);
		addContentView(cameraView.renderView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// adContainer exists only when Flags.enabled is false, the same condition under which it
		// was built.
		if (Flags.enabled == false) {
			// ads
			addContentView(adContainer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		addContentView(modeView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(debugView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(cameraLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Needs modeView and the preview's selections, so it runs last.
		updateIllusionLabels();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (cameraView != null) openSettings();
		// Returning false shows no menu; the menu key just opens settings, unless the camera view
		// could not be created.
		return false;
	}

	@Override
	protected void onDestroy() {
		// adView is null when Flags.enabled was true or when onCreate stopped early.
		if (adView != null) {
			adView.a();
		}

		super.onDestroy();
	}

	/**
	 * overrides the android back button to go back to main camera when a menu
	 * is open; the volume keys cycle through the memory presets
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled per mode, and the volume keys are taken over only while
		// volumeKeysEnabled is true; anything else goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mode) {

			// In camera mode Back releases the camera and then reaches super.onKeyDown for the
			// default Back handling. The catch also absorbs the NullPointerException when
			// cameraView is null; the other two modes step back one level and consume the key.
			case MODE_CAMERA:
				try {
					cameraView.releaseCamera();
				} catch (Exception e) {
				}
				break;
			case MODE_ILLUSION:
				setMode(MODE_CAMERA);
				return true;
			case MODE_ILLUSION_CONFIG:
				setMode(MODE_ILLUSION);
				return true;
			default:
				break;
			}
		}
		if (volumeKeysEnabled && keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Leaves the illusion config panel first, so the loaded preset is shown on the
			// illusion panel.
			if (mode==MODE_ILLUSION_CONFIG)
				setMode(MODE_ILLUSION);
			// Volume down steps forward through the slots: -1 goes to 0, then 0, 1, 2, 0. Example:
			// selectedMem 2 gives (2+1)%3 = 0.
			if (selectedMem==-1)
				selectedMem = 0;
			else
				selectedMem = (selectedMem+1) % 3;
			// Loading changes the preview's selection; the panel labels and memory highlights are
			// then refreshed to match.
			loadPreset(selectedMem);
			updateIllusionLabels();
			updateMemBackgrounds();
			return true;
		} else if (volumeKeysEnabled && keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
				// Volume up steps backward: -1 starts at 2, and adding 3 before % keeps the result
				// non-negative, so 0 gives (0-1+3)%3 = 2.
				if (mode==MODE_ILLUSION_CONFIG)
					setMode(MODE_ILLUSION);
				if (selectedMem==-1)
					selectedMem = 2;
				else
					selectedMem = (selectedMem-1 + 3) % 3;
				loadPreset(selectedMem);
				updateIllusionLabels();
				updateMemBackgrounds();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Consumes the release of the volume keys while they are bound to presets, matching onKeyDown
	 * so neither half of the press reaches the default handler.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (volumeKeysEnabled && keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		} else if (volumeKeysEnabled && keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * when this activity pauses, save the memory presets and the current version code
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is saved when onCreate found no camera.
		if (cameraView == null) return;

		// Presets live in the "VideocamIllusion1.5" file, not in the default preferences that the
		// upgrade branch in onResume clears, so they survive an upgrade.
		SharedPreferences prefs = getSharedPreferences("VideocamIllusion1.5",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.putInt("a0",presets[0][0]);
		ed.putInt("a1",presets[0][1]);
		ed.putInt("a2",presets[0][2]);
		ed.putInt("a3",presets[0][3]);
		ed.putInt("a4",presets[0][4]);
		ed.putInt("a5",presets[0][5]);
		ed.putInt("a6",presets[0][6]);
		ed.putInt("a7",presets[0][7]);
		ed.putInt("a8",presets[0][8]);
		ed.putInt("a9",presets[0][9]);
		ed.putInt("a10",presets[0][10]);
		ed.putInt("a11",presets[0][11]);

		ed.putInt("b0",presets[1][0]);
		ed.putInt("b1",presets[1][1]);
		ed.putInt("b2",presets[1][2]);
		ed.putInt("b3",presets[1][3]);
		ed.putInt("b4",presets[1][4]);
		ed.putInt("b5",presets[1][5]);
		ed.putInt("b6",presets[1][6]);
		ed.putInt("b7",presets[1][7]);
		ed.putInt("b8",presets[1][8]);
		ed.putInt("b9",presets[1][9]);
		ed.putInt("b10",presets[1][10]);
		ed.putInt("b11",presets[1][11]);

		ed.putInt("c0",presets[2][0]);
		ed.putInt("c1",presets[2][1]);
		ed.putInt("c2",presets[2][2]);
		ed.putInt("c3",presets[2][3]);
		ed.putInt("c4",presets[2][4]);
		ed.putInt("c5",presets[2][5]);
		ed.putInt("c6",presets[2][6]);
		ed.putInt("c7",presets[2][7]);
		ed.putInt("c8",presets[2][8]);
		ed.putInt("c9",presets[2][9]);
		ed.putInt("c10",presets[2][10]);
		ed.putInt("c11",presets[2][11]);

		// onResume compares against the version code stored here; if the package lookup fails, 0
		// is stored.
		PackageManager pm = this.getPackageManager();
    	PackageInfo pi = null;
    	try {
			pi = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ed.putInt("lastVersion",pi!=null?pi.versionCode:0);

		// commit writes synchronously before pause returns.
		ed.commit();
		// Only a recorder in the SAVING_FRAMES state is stopped on pause; other states are left as
		// they are.
		if (MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
			MovieRecorder.getInstance().stopRecording();
		}

	}

	/**
	 * update settings from shared preferences
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (cameraView == null) return;

		SharedPreferences prefs = getSharedPreferences(
				"VideocamIllusion1.5", MODE_PRIVATE);

		// On first run the key is missing, so lastVersion is 0 and any positive version code takes
		// the upgrade branch.
		int lastVersion = prefs.getInt("lastVersion", 0);

    	PackageManager pm = this.getPackageManager();
    	PackageInfo pi = null;
    	try {
			pi = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int currentVersion = pi!=null?pi.versionCode:0;
		// Upgrade branch: clears the default preferences, calls MediaUtils.deleteMovVideos, sets
		// upgraded so a() shows nothing, pauses the preview and opens page 0 of the message
		// dialog. onPause then stores the current version, so later resumes take the else branch.
		if (currentVersion>lastVersion) {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
			if (ed!=null) {
			// delete settings
			ed.clear();
			ed.commit();
			}
			// delete movies
			upgraded = true;
			String rootPath = MediaUtils.getExternalStoragePath()
					+ "/Videocamillusion/";
			MediaUtils.deleteMovVideos(this);

			cameraView.paused = true;
			messageDialog.content.currentPage = 0;
			messageDialog.content.showPage();
			messageDialog.show();

		} else {
			upgraded = false;
		}

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (defaultPrefs!=null) {
			// The list preferences are stored as strings and parsed here. "-1" means nothing is
			// stored, and the camera keeps its current preview size.
			int resolution = Integer.valueOf(defaultPrefs.getString("resolution1",	"-1"));
			if (resolution != -1) {
				cameraView.cameraConfig.cameras.elementAt(0).previewIndex = resolution;
			}
			// The second camera's resolution and mirror flag are applied only when more than one
			// camera exists.
			if (cameraView.cameraConfig.count>1) {
				resolution = Integer.valueOf(defaultPrefs.getString("resolution2",	"-1"));
				if (resolution != -1) {
					cameraView.cameraConfig.cameras.elementAt(1).previewIndex = resolution;
				}
				// The mirror flag defaults to true when the key is absent.
				cameraView.cameraConfig.cameras.elementAt(1).mirror = defaultPrefs.getBoolean("mirror2", true);
			}

			// Boolean settings default to true except "debug", and each default applies when its
			// key is absent, for instance after the upgrade branch cleared the file.
			boolean autoFocusTap = defaultPrefs.getBoolean("autofocustap", true);
			cameraView.autoFocusEnabled = autoFocusTap;

			volumeKeysEnabled = defaultPrefs.getBoolean("volumekeys", true);
			boolean audioSave = defaultPrefs.getBoolean("audiosave", true);

			// Audio quality index maps to a sample rate: 0 to 48000, 1 to 44100, 2 to 22050, 3 to
			// 11025; any other value keeps 48000.
			int audioQuality = Integer.valueOf(defaultPrefs.getString("audioquality",	"0"));
			int sampleRate = 48000;
			switch (audioQuality) {
				case 0:
					sampleRate = 48000;break;
				case 1:
					sampleRate = 44100;break;
				case 2:
					sampleRate = 22050;break;
				case 3:
					sampleRate = 11025;break;
			}

			// Video quality index 0..5 maps to JPEG quality 95, 90, 80, 70, 60, 50; the default
			// "3" and any unlisted value give 70.
			int videoQuality = Integer.valueOf(defaultPrefs.getString("videoquality",	"3"));
			int jpegQuality = 70;
			switch (videoQuality) {
				case 0: jpegQuality = 95;break;
				case 1: jpegQuality = 90;break;
				case 2: jpegQuality = 80;break;
				case 3: jpegQuality = 70;break;
				case 4: jpegQuality = 60;break;
				case 5: jpegQuality = 50;break;
			}
			boolean asyncEncoding = defaultPrefs.getBoolean("multicore", MovieRecorder.getInstance().asyncEncoding);

			cameraView.highPriority = defaultPrefs.getBoolean("highpriority", true);

			debugEnabled = defaultPrefs.getBoolean("debug", false);
			if (debugEnabled)
				debugView.setVisibility(View.VISIBLE);
			else
				debugView.setVisibility(View.INVISIBLE);
			// All recorder options go to the recorder in one configure call after they have been
			// read.
			MovieRecorder.getInstance().configure(audioSave, sampleRate, jpegQuality, asyncEncoding);
		}

				// Each resume reloads the three slots from the file onPause writes; missing keys
				// give 0, so an unsaved slot selects index 0 for filter, effect and mask with zero
				// levels.
				presets[0][0] = prefs.getInt("a0",0);
				presets[0][1] = prefs.getInt("a1",0);
				presets[0][2] = prefs.getInt("a2",0);
				presets[0][3] = prefs.getInt("a3",0);
				presets[0][4] = prefs.getInt("a4",0);
				presets[0][5] = prefs.getInt("a5",0);
				presets[0][6] = prefs.getInt("a6",0);
				presets[0][7] = prefs.getInt("a7",0);
				presets[0][8] = prefs.getInt("a8",0);
				presets[0][9] = prefs.getInt("a9",0);
				presets[0][10] = prefs.getInt("a10",0);
				presets[0][11] = prefs.getInt("a11",0);

				presets[1][0] = prefs.getInt("b0",0);
				presets[1][1] = prefs.getInt("b1",0);
				presets[1][2] = prefs.getInt("b2",0);
				presets[1][3] = prefs.getInt("b3",0);
				presets[1][4] = prefs.getInt("b4",0);
				presets[1][5] = prefs.getInt("b5",0);
				presets[1][6] = prefs.getInt("b6",0);
				presets[1][7] = prefs.getInt("b7",0);
				presets[1][8] = prefs.getInt("b8",0);
				presets[1][9] = prefs.getInt("b9",0);
				presets[1][10] = prefs.getInt("b10",0);
				presets[1][11] = prefs.getInt("b11",0);

				presets[2][0] = prefs.getInt("c0",0);
				presets[2][1] = prefs.getInt("c1",0);
				presets[2][2] = prefs.getInt("c2",0);
				presets[2][3] = prefs.getInt("c3",0);
				presets[2][4] = prefs.getInt("c4",0);
				presets[2][5] = prefs.getInt("c5",0);
				presets[2][6] = prefs.getInt("c6",0);
				presets[2][7] = prefs.getInt("c7",0);
				presets[2][8] = prefs.getInt("c8",0);
				presets[2][9] = prefs.getInt("c9",0);
				presets[2][10] = prefs.getInt("c10",0);
				presets[2][11] = prefs.getInt("c11",0);
		MovieRecorder recorder = MovieRecorder.getInstance();

		// hide the thumbnail if the last recorded file is gone
		File f  = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + recorder.fileName);

		if (!f.exists())
			thumbButton.setVisibility(View.INVISIBLE);

	}

}
