/*
 * The main panel's reset-all button posts what 8, with no args, to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class ResetIllusionsClickListener implements View.OnClickListener {
  private IllusionConfigLayout owner;
  
  ResetIllusionsClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }
@Override
public final void onClick(View view) {
	
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.what = 8;
	msg.sendToTarget();
  
}

}
