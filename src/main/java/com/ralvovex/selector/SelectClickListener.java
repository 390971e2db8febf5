/*
 * Handles a tap on an effect row: it marks the position as selected and redraws the list. It then
 * sends message what 1 to the adapter's handler, with the mode in arg1 and the position in arg2.
 */
package com.ralvovex.selector;

import android.os.Message;
import android.view.View;

final class SelectClickListener implements View.OnClickListener {

	private final int position;
	private MultiListAdapter adapter;
	
	SelectClickListener(MultiListAdapter adapter,int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	public final void onClick(View v) {
		adapter.selected = position;
		adapter.notifyDataSetChanged();
		Message msg = new Message();
		msg.setTarget(adapter.handler);
		msg.what = 1;
		msg.arg1 = adapter.mode; 
		msg.arg2 = adapter.selected;
		msg.sendToTarget();
	}
}
