/*
 * The config panel's back button posts what 4, with no args, to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class ConfigBackClickListener implements View.OnClickListener {

  private IllusionConfigLayout owner;
  
  ConfigBackClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }

@Override
public final void onClick(View view) {
	
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.what = 4;
	msg.sendToTarget();
  
}
}
