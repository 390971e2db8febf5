/*
 * The main panel's mask select button posts what 2 with arg1 2 to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class SelectMaskClickListener implements View.OnClickListener {

  private IllusionConfigLayout owner;
  
  SelectMaskClickListener(IllusionConfigLayout owner) {
	  this.owner = owner;
  }
@Override
public final void onClick(View view) {
	
  Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.arg1 = 2;
	msg.what = 2;
	msg.sendToTarget();
  
}


}
