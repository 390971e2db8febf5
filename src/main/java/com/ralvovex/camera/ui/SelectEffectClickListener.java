/*
 * The main panel's effect select button posts what 2 with arg1 1 to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class SelectEffectClickListener implements View.OnClickListener {
  private IllusionConfigLayout owner;

  SelectEffectClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }

@Override
public final void onClick(View view) {
	Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.arg1 = 1;
	msg.what = 2;
	msg.sendToTarget(); 
  
}

}
