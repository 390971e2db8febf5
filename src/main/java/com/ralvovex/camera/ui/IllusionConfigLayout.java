/*
 * Hosts two swappable panels for tuning illusions. The main panel has select and config buttons
 * for filter, effect and mask, plus a reset-all button. The config panel has up to three labeled
 * seek bars, a reset button and a back button. Small listener classes turn button clicks into
 * messages on handler. The seek listeners instead write straight into illusion.levels. The
 * constructor only stores its arguments, so init must run before setIllusion or either show
 * method.
 */
package com.ralvovex.camera.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvovex.effects.EffectBase;
import com.ralvovex.videocamillusionpro.R;

public final class IllusionConfigLayout extends FrameLayout {
	
 /**
  * Each listener class reads this field to target its message.
  */
 public Handler handler;
 
 private int viewWidth;
 private int viewHeight;	
	 
 private LinearLayout mainPanel;
 private LinearLayout configPanel;

 public Button selectEffectButton;
 public Button configEffectButton;
 public Button selectFilterButton;
 public Button configFilterButton; 
 public Button selectMaskButton;
 public Button configMaskButton; 
 
 private Button illusionConfigBackButton;
 private Button resetIllusionsButton;
 private Button illusionResetButton;
 
 public SeekBar setting1SeekBar;
 public SeekBar setting2SeekBar;
 public SeekBar setting3SeekBar;
 
 private TextView setting1Label;
 private TextView setting2Label;
 private TextView setting3Label;
 
 
  /**
   * Package-private so the seek listeners can write levels into it. It is null until setIllusion,
   * and the listeners read its category outside their try, so it must be set before a bar moves.
   */
  EffectBase illusion; 

 private Activity activity; 
 	  
 public IllusionConfigLayout(Activity activity, Handler handler, int viewWidth, int viewHeight) {
   super(activity);
   
   this.activity = activity;
   this.handler = handler;
   this.viewWidth = viewWidth;
   this.viewHeight = viewHeight;
   
   
 }
 
 /**
  * removeAllViews detaches the main panel first, because adding a view that still has a parent
  * throws. It also keeps exactly one panel showing, even on repeated calls.
  */
 public final void showConfigPanel() {
	 this.removeAllViews(); 
	 this.addView(this.configPanel);
 }
 
 /**
  * Both panels must contain every id looked up here; a missing id gives null, and the
  * setOnClickListener call that follows throws.
  */
 public final void init(LinearLayout mainPanel, LinearLayout configPanel) {
	 this.mainPanel = mainPanel;
	 this.configPanel = configPanel;
	 
	 // Find widgets and setup listeners:
	 this.setting1Label = (TextView) this.configPanel.findViewById(R.id.textSetting1);
	 this.setting2Label = (TextView) this.configPanel.findViewById(R.id.textSetting2);
	 this.setting3Label = (TextView) this.configPanel.findViewById(R.id.textSetting3);
	 
	 this.setting1SeekBar = (SeekBar) this.configPanel.findViewById(R.id.seekbarSetting1);
	 // Listeners 0, 1 and 2 write levels[0], levels[1] and levels[2], matching bars 1 to 3.
	 this.setting1SeekBar.setOnSeekBarChangeListener(new SettingSeekListener0(this));
	 this.setting2SeekBar = (SeekBar) this.configPanel.findViewById(R.id.seekbarSetting2);
	 this.setting2SeekBar.setOnSeekBarChangeListener(new SettingSeekListener1(this));
	 this.setting3SeekBar = (SeekBar) this.configPanel.findViewById(R.id.seekbarSetting3);
	 this.setting3SeekBar.setOnSeekBarChangeListener(new SettingSeekListener2(this));
	 
	 this.resetIllusionsButton = (Button) this.mainPanel.findViewById(R.id.resetIllusions);
	 // Reset-all on the main panel posts what 8, while the config panel's reset posts what 9.
	 this.resetIllusionsButton.setOnClickListener(new ResetIllusionsClickListener(this));
	 
	 
	 this.illusionResetButton = (Button) this.configPanel.findViewById(R.id.illusionReset);
	 this.illusionResetButton.setOnClickListener(new IllusionResetClickListener(this));

	 ((TextView)this.mainPanel.findViewById(R.id.textFilter)).setText(activity.getString(R.string.camera_filter));
	 ((TextView)this.mainPanel.findViewById(R.id.textEffect)).setText(activity.getString(R.string.camera_effect));
	 ((TextView)this.mainPanel.findViewById(R.id.textMask)).setText(activity.getString(R.string.camera_mask));
	 
	 
	 // The select and config listeners share arg1 codes: 0 for filter, 1 for effect, 2 for mask.
	 // Select sends what 2 and config sends what 3.
	 this.selectFilterButton = (Button) this.mainPanel.findViewById(R.id.selectFilter);
	 this.selectFilterButton.setOnClickListener(new SelectFilterClickListener(this));

	 this.selectEffectButton = (Button) this.mainPanel.findViewById(R.id.selectEffect);
	 this.selectEffectButton.setOnClickListener(new SelectEffectClickListener(this));
	 
	 this.selectMaskButton = (Button) this.mainPanel.findViewById(R.id.selectMask);
	 this.selectMaskButton.setOnClickListener(new SelectMaskClickListener(this));	 

	 
	 this.configFilterButton = (Button) this.mainPanel.findViewById(R.id.configFilter);
	 this.configFilterButton.setOnClickListener(new ConfigFilterClickListener(this));
	 
	 this.configEffectButton = (Button) this.mainPanel.findViewById(R.id.configEffect);
	 this.configEffectButton.setOnClickListener(new ConfigEffectClickListener(this));

	 this.configMaskButton = (Button) this.mainPanel.findViewById(R.id.configMask);
	 this.configMaskButton.setOnClickListener(new ConfigMaskClickListener(this));	 
	 
	 
	 this.illusionConfigBackButton = (Button) this.configPanel.findViewById(R.id.illusionConfigBack);
	 this.illusionConfigBackButton.setOnClickListener(new ConfigBackClickListener(this));
	 
	 
   // The main panel is the one showing after init.
   super.addView(this.mainPanel);
 }
 
 public final void setIllusion(EffectBase illusion) {
	 // The illusion is stored even when levelCount is 0. The bars of the previous illusion are
	 // hidden before the early return, so none is left to write levels into it.
	 this.illusion = illusion;
	 
	 // Update seek bar levels, etc.
	 
	 // Show/hide SeekBars depending on the effect:
	 this.setting1Label.setVisibility(View.INVISIBLE);
	 this.setting2Label.setVisibility(View.INVISIBLE);
	 this.setting3Label.setVisibility(View.INVISIBLE);
	 this.setting1SeekBar.setVisibility(View.INVISIBLE);
	 this.setting2SeekBar.setVisibility(View.INVISIBLE);
	 this.setting3SeekBar.setVisibility(View.INVISIBLE);
	 	 
	 if (illusion.levelCount == 0) {
	 	return;
	 }
	 	 
	 // Any positive count shows bars cumulatively: a count of 1 shows one pair and 3 or more shows
	 // all three. A negative count shows none, the same as 0.
	 if (illusion.levelCount > 0) {
		 this.setting1Label.setVisibility(View.VISIBLE);
		 this.setting1SeekBar.setVisibility(View.VISIBLE);
		 // options and levels need an entry for each index below the smaller of levelCount and 3.
		 this.setting1Label.setText(illusion.options[0]);

		 // If this changes the bar's value, onProgressChanged runs and writes it back into levels.
		 // For category 1 it also sets Image.needsRebuild.
		 this.setting1SeekBar.setProgress(illusion.levels[0]);
	 }
	 if (illusion.levelCount > 1) {
		 this.setting2Label.setVisibility(View.VISIBLE);
		 this.setting2SeekBar.setVisibility(View.VISIBLE);
		 this.setting2Label.setText(illusion.options[1]);
		 
		 this.setting2SeekBar.setProgress(illusion.levels[1]);

	 }
	 if (illusion.levelCount > 2) {
		 this.setting3Label.setVisibility(View.VISIBLE);
		 this.setting3SeekBar.setVisibility(View.VISIBLE);		
		 this.setting3Label.setText(illusion.options[2]);

		 this.setting3SeekBar.setProgress(illusion.levels[2]);

	 }
	 
 }
 
 
 /**
  * Mirrors showConfigPanel: the config panel is detached before the main panel is re-added.
  */
 public final void showMainPanel() {
	 this.removeAllViews();
	 this.addView(this.mainPanel);
 }

 


}
