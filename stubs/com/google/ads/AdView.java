package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's banner view: an empty view that loads no ad. A request tells the
 * listener at once, as a received ad would.
 */
public class AdView extends LinearLayout {
	private am listener;

	public AdView(Activity activity, as size, String publisherId) {
		super(activity);
	}

	public void a(am listener) {
		this.listener = listener;
	}

	public void a(ai request) {
		if (listener != null)
			listener.a();
	}

	public void a() {
		removeAllViews();
	}
}
