/*
 * Runs after the camera returns a captured picture and winds the capture down; the image bytes in
 * data are not used here. In order, it posts an empty message to the owner's handler, calls
 * finishCapture, unmutes the system audio stream, turns flash off when flashMode is 1, and stops
 * the preview.
 */
package com.ralvovex.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Message;

import com.ralvovex.camera2.CameraHelper;

final class PictureTakenListener implements Camera.PictureCallback {
  private CameraPreview owner;

  PictureTakenListener(CameraPreview owner) {
	  this.owner = owner;
  }

@Override
public final void onPictureTaken(byte[] data, Camera camera) {
  // A new Message has what 0 and no args, so the handler gets only a bare signal.
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.sendToTarget();
	
  this.owner.finishCapture();
	
	AudioManager audiomgr = (AudioManager) this.owner.getContext().getSystemService(Context.AUDIO_SERVICE);
	audiomgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
  
    // getSelectedCamera throws if selectedIndex is outside the camera list.
    IllusionOption cameraOptions =  this.owner.cameraConfig.getSelectedCamera();  
    
    if (cameraOptions.flashMode == 1) {
    	CameraHelper.setFlashMode(cameraOptions, this.owner.camera, false);
    }
	
	if (this.owner.camera != null) {
		this.owner.camera.stopPreview();
	}
}

}
