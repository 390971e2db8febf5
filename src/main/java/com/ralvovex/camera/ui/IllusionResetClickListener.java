/*
 * The config panel's reset button posts what 9, with no args, to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class IllusionResetClickListener implements View.OnClickListener {
  private IllusionConfigLayout owner;

  IllusionResetClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }

@Override
public final void onClick(View view) {
	Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.what = 9;
	msg.sendToTarget(); 

	}
}
