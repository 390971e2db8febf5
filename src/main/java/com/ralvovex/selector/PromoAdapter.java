/*
 * Lists other apps to promote, each row showing an icon, title and summary taken from resources.
 * Tapping a row opens its market link through UrlClickListener. The list is built once in the
 * constructor and not changed afterwards.
 */
package com.ralvovex.selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovex.config.Flags;
import com.ralvovex.videocamillusionpro.R;

import java.util.Vector;

public final class PromoAdapter extends BaseAdapter {
	Context context;
	private Vector items;

	public PromoAdapter(Context context) {
		this.context = context;
		this.items = new Vector();
		// This entry is added only when Flags.enabled is false, and it then comes first. The list
		// therefore holds four items when the flag is set and five when it is not.
		if (!Flags.enabled) this.items.add(new PromoItem(this, context.getString(R.string.popup_more_apps_videocam_illusion_pro_title), context.getString(R.string.popup_more_apps_videocam_illusion_pro_summary),R.drawable.videocam_illusion_pro_192,context.getString(R.string.popup_more_apps_videocam_illusion_pro_market_link)));
		this.items.add(new PromoItem(this, context.getString(R.string.popup_more_apps_camera_illusion_title),context.getString(R.string.popup_more_apps_camera_illusion_summary),R.drawable.camera_illusion_192,context.getString(R.string.popup_more_apps_camera_illusion_market_link)));
		this.items.add(new PromoItem(this, context.getString(R.string.popup_more_apps_photo_illusion_title),context.getString(R.string.popup_more_apps_photo_illusion_summary),R.drawable.photo_illusion_192,context.getString(R.string.popup_more_apps_photo_illusion_market_link)));
		this.items.add(new PromoItem(this, context.getString(R.string.popup_more_apps_camera_illusion_pro_title),context.getString(R.string.popup_more_apps_camera_illusion_pro_summary),R.drawable.camera_illusion_pro_192,context.getString(R.string.popup_more_apps_camera_illusion_pro_market_link)));
		this.items.add(new PromoItem(this, context.getString(R.string.popup_more_apps_photo_illusion_pro_title),context.getString(R.string.popup_more_apps_photo_illusion_pro_summary),R.drawable.photo_illusion_pro_192,context.getString(R.string.popup_more_apps_photo_illusion_pro_market_link)));
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns null, and getItemId returns 0, for every row; row data reaches the view and its
		// click listener only through getView.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewGroup) {
		PromoItem item =  (PromoItem) items.get(position);
		if (convertView == null) {
			// Reused views get their icon, texts and listener set again below.
			convertView = View.inflate(context, R.layout.promo_selector, null);
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.iconRes);
		((TextView) convertView.findViewById(R.id.title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.description)).setText(item.summary);
		String url = item.marketLink;
		// Each bind replaces the listener, so a recycled row opens the link of the item it now
		// shows.
		convertView.setOnClickListener(new UrlClickListener(this, url));
		return convertView;
	}
}
