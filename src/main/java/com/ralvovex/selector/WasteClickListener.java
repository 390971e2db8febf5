/*
 * Asks for confirmation before deleting: it gives the shared delete dialog the file name stored in
 * the waste button's tag, then shows the dialog.
 */
package com.ralvovex.selector;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

final class WasteClickListener implements View.OnClickListener {

	private final FrameLayout layout;
	private VideoListAdapter adapter;
	
	WasteClickListener(VideoListAdapter adapter, FrameLayout layout) {
		this.adapter = adapter;
		this.layout = layout;
	}
	
	public final void onClick(View v) {
		adapter.deleteDialog.setFileName((String)layout.getTag());
		adapter.deleteDialog.show();
		Log.i("vid", "waste");
	}
}
