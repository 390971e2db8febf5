/*
 * Builds the preferences screen from R.layout.settings. It fills the resolution lists from a
 * camera configuration loaded with the "width" and "height" extras. The first camera's preview
 * sizes always fill "resolution1". "resolution2" is filled from the second camera when more than
 * one camera exists; otherwise it is removed along with "mirror2". The stored list index picks
 * each camera's previewIndex. Change and click listeners are attached to the lists and the
 * thumbnail, feedback and quality entries. The toast and the deleting flag are shared with
 * DeleteThumbRunnable.
 */
package com.ralvovex.videocamillusionpro;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvovex.camera.IllusionList;
import com.ralvovex.camera.IllusionOption;
import com.ralvovex.camera2.CameraHelper;
import com.ralvovex.recorder.MovieRecorder;

/**
 * Application settings activity.
 */
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	ListPreference primaryResolution;
	ListPreference secondaryResolution;
	/**
	 * Labels such as "640 x 480", indexed like the camera's previewSizes.
	 */
	String[] primaryEntries;
	String[] secondaryEntries;
	ListPreference audioQuality; 
	ListPreference videoQuality; 
	
	
	/**
	 * A single reused toast, centered in onCreate. DeleteThumbRunnable sets its text and duration
	 * and shows it.
	 */
	Toast toast;
	/**
	 * The package version name shown in the "version" summary. It stays null if the package lookup
	 * throws.
	 */
	String versionName;
	/**
	 * DeleteThumbRunnable raises this flag before clearing the thumbnail folder and lowers it
	 * after showing its toast.
	 */
	boolean deleting;
	
	private IllusionList cameraConfig;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deleting = false;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.layout.settings);

		Bundle extras = getIntent().getExtras();
		// Both stay 0 when there are no extras, and getInt also gives 0 for a missing key. These
		// become the sizes passed to loadCameraConfig.
		int maxSize = 0;
		int minSize = 0;
		
		if (extras != null) {
			maxSize = extras.getInt("width");
		}
		if (extras != null) {
			minSize = extras.getInt("height");
		}
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// Center the Toast in the screen
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);

		CheckBoxPreference multi = ((CheckBoxPreference) getPreferenceScreen()
				.getPreferenceManager().findPreference("multicore"));
		// The "multicore" checkbox is set from MovieRecorder's asyncEncoding each time the screen
		// is created.
		multi.setChecked(MovieRecorder.getInstance().asyncEncoding);
		
		PackageManager pm = getPackageManager();
		
		
		try {
			
			PackageInfo info = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			versionName = info.versionName;
			Log.i("vid","Version "+versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
	
		primaryResolution = (ListPreference) getPreferenceScreen()
				.getPreferenceManager().findPreference("resolution1");
		
		cameraConfig = CameraHelper.loadCameraConfig(this,maxSize,minSize);
		// The primary list always describes camera 0 of the loaded configuration.
		IllusionOption firstCamera  = cameraConfig.cameras.elementAt(0);
	
		primaryEntries = new String[firstCamera.previewSizes
				.size()];
		String[] entryValues = new String[primaryEntries.length];

		for (int i = 0; i < primaryEntries.length; i++) {
			Point p = firstCamera.previewSizes.elementAt(i);
			// Entries read like "640 x 480". The entry at defaultPreviewIndex also gets the
			// recommended suffix.
			primaryEntries[i] = p.x + " x " + p.y;

			if (i == firstCamera.defaultPreviewIndex) {
				primaryEntries[i] += " " + getString(R.string.config_resolution_rocommended);
				
			}
			// List values are the indices as strings, so the value "2" selects previewSizes
			// element 2.
			entryValues[i] = "" + i;
		}

		primaryResolution.setEntries(primaryEntries);
		primaryResolution.setEntryValues(entryValues);

		
		int value = -1;
		int valueIndex = -1;
		String summary;

		// The stored value is an index. -1 falls back to the recommended defaultPreviewIndex.
		value = Integer.valueOf(primaryResolution.getValue());

		if (value != -1) {
			valueIndex = value;
			firstCamera.previewIndex = valueIndex;
		} else {
			firstCamera.previewIndex = firstCamera.defaultPreviewIndex;
		}

		// Writes the chosen index back so the list selection and firstCamera.previewIndex agree.
		primaryResolution.setValueIndex(firstCamera.previewIndex);

		// The summary shows the chosen label with its suffix, for example "640 x 480" followed by
		// the recommended text when the default is chosen.
		summary = primaryEntries[firstCamera.previewIndex];
		primaryResolution.setSummary(summary);

		// Changes to the primary list go to FilterPreferenceChangeListener. Changes to the
		// secondary list go to ResolutionPreferenceChangeListener.
		primaryResolution
				.setOnPreferenceChangeListener(new FilterPreferenceChangeListener(
						this));

		// With one camera, the secondary resolution and mirror entries are removed instead of
		// filled.
		if(cameraConfig.count>1)
		{
		secondaryResolution = (ListPreference) getPreferenceScreen()
				.getPreferenceManager().findPreference("resolution2");
		IllusionOption secondCamera  = cameraConfig.cameras.elementAt(1);
	
		secondaryEntries = new String[secondCamera.previewSizes
				.size()];
		String[] entryValuesSecondary = new String[secondaryEntries.length];

		for (int i = 0; i < secondaryEntries.length; i++) {
			Point p = secondCamera.previewSizes.elementAt(i);
			secondaryEntries[i] = p.x + " x " + p.y;

			if (i == secondCamera.defaultPreviewIndex) {
				secondaryEntries[i] += " " + getString(R.string.config_resolution_rocommended);
				
			}
			entryValuesSecondary[i] = "" + i;
		}

		secondaryResolution.setEntries(secondaryEntries);
		secondaryResolution.setEntryValues(entryValuesSecondary);

		
		int valuesec = -1;
		int valueIndexsec = -1;
		String summarysec;

		// Uses the same index scheme as the primary list: -1 selects
		// secondCamera.defaultPreviewIndex.
		valuesec = Integer.valueOf(secondaryResolution.getValue());

		if (valuesec != -1) {
			valueIndexsec = valuesec;
			secondCamera.previewIndex = valueIndexsec;
		} else {
			secondCamera.previewIndex = secondCamera.defaultPreviewIndex;
		}

		secondaryResolution.setValueIndex(secondCamera.previewIndex);

		summarysec = secondaryEntries[secondCamera.previewIndex];
		secondaryResolution.setSummary(summarysec);

		secondaryResolution
				.setOnPreferenceChangeListener(new ResolutionPreferenceChangeListener(
						this));
		
		// Only when there are two cameras does the primary list get the rear-camera title.
		primaryResolution.setTitle(getString(R.string.config_preview_resolution_rear));
		}
		else
		{
			PreferenceCategory cam = (PreferenceCategory)findPreference("cam");
			cam.removePreference(findPreference("resolution2"));
			cam.removePreference(findPreference("mirror2"));
		}
		
		
		// SettingsUpdateClickListener handles the delete entry, and DeleteThumbRunnable reaches
		// this activity through that listener's activity field.
		getPreferenceScreen().getPreferenceManager()
		.findPreference("deletevideothumb").setOnPreferenceClickListener(
				new SettingsUpdateClickListener(this));
		
		


		audioQuality = (ListPreference) getPreferenceScreen()
				.getPreferenceManager().findPreference("audioquality");

		// Each quality summary shows the label of the entry currently chosen.
		audioQuality.setSummary(audioQuality.getEntry().toString());
		audioQuality
				.setOnPreferenceChangeListener(new EffectPreferenceChangeListener(
						this));
		
		videoQuality = (ListPreference) getPreferenceScreen()
				.getPreferenceManager().findPreference("videoquality");

		videoQuality.setSummary(videoQuality.getEntry().toString());
		videoQuality
				.setOnPreferenceChangeListener(new MaskPreferenceChangeListener(
						this));
		getPreferenceScreen()
		.getPreferenceManager()
		.findPreference("feedback")
		.setOnPreferenceClickListener(new FeedbackEmailClickListener(this));
		
		// The summary is the app name, a space, then versionName.
		getPreferenceScreen().getPreferenceManager()
		.findPreference("version").setSummary(getString(R.string.app_name)+" "+versionName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceScreen prefscreen = getPreferenceScreen();
		SharedPreferences prefs = prefscreen.getSharedPreferences();
		// Removes the listener that onResume registers, so preference changes are observed only
		// between resume and pause. onSharedPreferenceChanged does nothing with them.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceScreen prefscreen = getPreferenceScreen();
		SharedPreferences prefs = prefscreen.getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {


	}

}
