/*
 * The element panel's cancel button posts what 1, with arg1 and arg2 both -1, to the panel's
 * handler.
 */
package com.ralvovex.camera.ui;

import android.os.Message;
import android.view.View;

final class ElementCancelClickListener implements View.OnClickListener{
    private ElementPanel owner;
    
    ElementCancelClickListener(ElementPanel owner) {
  	  this.owner = owner;
    }

	
	@Override
	public final void onClick(View view) {
		Message msg = new Message();
		msg.setTarget(this.owner.handler);
		msg.what = 1;
		msg.arg1 = -1;
		msg.arg2 = -1;
		msg.sendToTarget();
		
	}

}
