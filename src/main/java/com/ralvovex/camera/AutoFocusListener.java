/*
 * Clears the owning preview's focusing flag when an autofocus run completes, whether or not it
 * succeeded.
 */
package com.ralvovex.camera;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
  private CameraPreview owner;
  
  AutoFocusListener(CameraPreview owner) {
	  this.owner = owner;
  }

@Override
public final void onAutoFocus(boolean success, Camera camera) {
  this.owner.focusing = false; 
} 


}
