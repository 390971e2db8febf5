/*
 * Cancels the pager's dialog, then empties the page container, dropping the shown page's views.
 */
package com.ralvovex.camera.ui;

import android.view.View;

final class PopupOkClickListener implements View.OnClickListener {

private PopupPager owner;
	
PopupOkClickListener(PopupPager owner) {
	this.owner = owner;
}
	
@Override
public final void onClick(View view) {
	this.owner.dialog.cancel();
	this.owner.pageContainer.removeAllViews();
	
}

}
