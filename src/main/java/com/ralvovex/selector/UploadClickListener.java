/*
 * Shares a video by passing the file name stored in the upload button's tag, read at click time,
 * to VideoListAdapter.share.
 */
package com.ralvovex.selector;

import android.view.View;
import android.widget.FrameLayout;

final class UploadClickListener implements View.OnClickListener {

	private final FrameLayout layout;
	private VideoListAdapter adapter;
	
	UploadClickListener(VideoListAdapter adapter, FrameLayout layout) {
		this.adapter = adapter;
		this.layout = layout;
	}
	
	public final void onClick(View v) {
		adapter.share((String)layout.getTag());
	}
}
