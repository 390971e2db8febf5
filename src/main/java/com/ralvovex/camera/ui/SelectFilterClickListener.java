/*
 * The main panel's filter select button posts what 2 with arg1 0 to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class SelectFilterClickListener implements View.OnClickListener {
  private IllusionConfigLayout owner;
 
  SelectFilterClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }

@Override
public final void onClick(View view) {
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.arg1 = 0;
	msg.what = 2;
	msg.sendToTarget(); 
}

}
