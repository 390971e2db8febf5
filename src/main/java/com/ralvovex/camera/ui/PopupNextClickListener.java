/*
 * Moves to the next page, with the modulo wrapping the last page to 0 (3 to 0 with 4 pages).
 */
package com.ralvovex.camera.ui;

import android.view.View;

final class PopupNextClickListener implements View.OnClickListener {

	private PopupPager owner;
	
	PopupNextClickListener(PopupPager owner) {
		this.owner = owner;
	}

@Override
public final void onClick(View view) {
	this.owner.currentPage = (this.owner.currentPage + 1) % this.owner.pageCount;
	this.owner.showPage();
}
	
	
}
