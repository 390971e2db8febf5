package com.ralvovex.selector;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlClickListener implements View.OnClickListener {

	private final String url;
	private PromoAdapter adapter;
	
	UrlClickListener(PromoAdapter adapter, String url) {
		this.adapter = adapter;
		this.url = url;
	}
	
	/**
	 * Opens the link in whichever app handles ACTION_VIEW. With no handler, the tap is ignored.
	 */
	public final void onClick(View v) {
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			adapter.context.startActivity(launchBrowser);
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}
}
