/*
 * Holds the display texts, icon resource and market link of one promoted app row, which
 * PromoAdapter.getView reads directly.
 */
package com.ralvovex.selector;

final class PromoItem {

	String title;
	String summary;
	int iconRes;
	String marketLink;
	@SuppressWarnings("unused")
	private PromoAdapter adapter;

	public PromoItem(PromoAdapter adapter, String title, String summary, int iconRes, String marketLink) {
		this.adapter = adapter;
		this.title = title;
		this.summary = summary;
		this.iconRes = iconRes;
		this.marketLink = marketLink;
	}
}
