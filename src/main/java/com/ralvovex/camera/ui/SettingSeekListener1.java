/*
 * Copies the second setting bar's progress into illusion.levels[1] and requests a redraw of the
 * config layout on every change, touch start and touch end.
 */
package com.ralvovex.camera.ui;

import android.widget.SeekBar;

import com.ralvovex.algorithm.Image;

final class SettingSeekListener1 implements SeekBar.OnSeekBarChangeListener {
  private IllusionConfigLayout owner;

  SettingSeekListener1(IllusionConfigLayout owner) {
	  this.owner = owner;
  }

@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	  // Only the write is guarded, so a short or null levels array is skipped silently.
	  try {
		  this.owner.illusion.levels[1] = progress;
	  } catch (Exception e) {
	  }
	  
	  // Other categories get only the redraw below.
	  if (this.owner.illusion.category == 1) {
			Image.needsRebuild = true;
		}
	  
	  	this.owner.postInvalidate();
  }

@Override
public void onStartTrackingTouch(SeekBar seekBar) {	
  this.owner.postInvalidate();
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
  this.owner.postInvalidate();
}


}
