/*
 * The config panel's filter button posts what 3 with arg1 0 to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class ConfigFilterClickListener implements View.OnClickListener {
  private IllusionConfigLayout owner;
 
  ConfigFilterClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }

@Override
public final void onClick(View view) {
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.arg1 = 0;
	msg.what = 3;
	msg.sendToTarget(); 
	
}

}
