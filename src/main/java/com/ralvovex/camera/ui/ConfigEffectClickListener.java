/*
 * The config panel's effect button posts what 3 with arg1 1 to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class ConfigEffectClickListener implements View.OnClickListener {
  private IllusionConfigLayout owner;

  ConfigEffectClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }
  
@Override
public final void onClick(View view) {
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.arg1 = 1;
	msg.what = 3;
	msg.sendToTarget();
	
}

}
