/*
 * Moves back one page. Adding pageCount before the modulo keeps the result non-negative, so page 0
 * wraps to 3.
 */
package com.ralvovex.camera.ui;

import android.view.View;

final class PopupPrevClickListener implements View.OnClickListener {

	private PopupPager owner;
	
	PopupPrevClickListener(PopupPager owner) {
		this.owner = owner;
	}
	

@Override
public final void onClick(View view) {
	this.owner.currentPage = (this.owner.currentPage + this.owner.pageCount - 1) % this.owner.pageCount;
	this.owner.showPage();
}

}
