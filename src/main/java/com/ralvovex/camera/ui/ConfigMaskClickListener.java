/*
 * The config panel's mask button posts what 3 with arg1 2 to the layout's handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class ConfigMaskClickListener implements View.OnClickListener {
private IllusionConfigLayout owner; 
	
	ConfigMaskClickListener(IllusionConfigLayout owner) {
		this.owner = owner;

	}

@Override
public final void onClick(View view) {
 Message msg = new Message();
	msg.setTarget(this.owner.handler);
	msg.arg1 = 2;
	msg.what = 3;
	msg.sendToTarget();
  
}

}
