/*
 * Shows one of three effect lists, chosen by mode, as rows with a title, a thumbnail and a check
 * mark on the selected position. Tapping a row moves the check mark and reports the mode and
 * position to the handler given at construction. To switch lists, callers set mode and call
 * notifyDataSetChanged.
 */
package com.ralvovex.selector;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovex.effects.EffectBase;
import com.ralvovex.videocamillusionpro.R;

import java.util.Vector;

public final class MultiListAdapter extends BaseAdapter {
	private Context context;
	Handler handler;
	private Vector firstItems;
	private Vector secondItems;
	private Vector thirdItems;
	/**
	 * 0, 1 or 2 picks the first, second or third vector; any other value gives a count of 0.
	 */
	public int mode;
	/**
	 * An index into whichever list is shown; it is not reset when mode changes, so the same index
	 * stays checked after a switch.
	 */
	public int selected = 0;

	public MultiListAdapter(Context context, Handler handler, Vector firstItems,
			Vector secondItems, Vector thirdItems) {
		this.context = context;
		this.handler = handler;
		this.firstItems = firstItems;
		this.secondItems = secondItems;
		this.thirdItems = thirdItems;
	}

	@Override
	public final int getCount() {
		int count = 0;
		switch (mode) {
			case 0: count = firstItems.size();break;
			case 1: count = secondItems.size();break;
			case 2: count = thirdItems.size();break;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		Object item = null;
		switch (mode) {
			case 0: item = firstItems.get(position);break;
			case 1: item = secondItems.get(position);break;
			case 2: item = thirdItems.get(position);break;
		}
		return item;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		EffectBase item = null;
		switch (mode) {
			// Every element must be an EffectBase, or this cast throws.
			case 0: item = (EffectBase) firstItems.get(position);break;
			case 1: item = (EffectBase) secondItems.get(position);break;
			case 2: item = (EffectBase) thirdItems.get(position);break;
		}
		if (view == null) {
			// Recycled views are reused as they are; every field below is set again, so no data
			// from an earlier row remains.
			view = View.inflate(context, R.layout.element_adapter, null);
		}
		((TextView) view.findViewById(R.id.title)).setText(item.title);
		((ImageView) view.findViewById(R.id.iconView1)).setImageBitmap(BitmapFactory.decodeResource(context.getResources(),item.thumbRes));
		ImageView imageCheck = (ImageView) view.findViewById(R.id.imageViewCheck);
		if (position == selected)  {
			imageCheck.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.checked));
		} else {
			imageCheck.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.unchecked));
		}
		// A new listener on each bind captures this row's position, so a recycled view reports the
		// position it now shows.
		view.setOnClickListener(new SelectClickListener(this, position));
		return view;
	}
}
