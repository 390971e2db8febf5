/*
 * Opens the shared rename dialog for the file whose name getView stored as the rename button's
 * tag. The tag is read at click time, so a recycled row renames the file it currently shows.
 */
package com.ralvovex.selector;

import android.view.View;
import android.widget.FrameLayout;

final class RenameClickListener implements View.OnClickListener {

	private final FrameLayout layout;
	private VideoListAdapter adapter;

	RenameClickListener(VideoListAdapter adapter, FrameLayout layout) {
		this.adapter = adapter;
		this.layout = layout;
	}

	public final void onClick(View v) {
		adapter.renameDialog.setFileName((String) layout.getTag());
		adapter.renameDialog.show();
	}
}
