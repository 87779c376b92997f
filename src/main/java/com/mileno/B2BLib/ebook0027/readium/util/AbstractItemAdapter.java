/*
 * Backs an Android list with a list of string-keyed maps and leaves row creation to a subclass.
 * getView builds a new ItemView through createItemView only when no recycled view is offered, then
 * always calls bindView with the current position.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractItemAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * getCount and getItem read this directly, so it must be non-null before the list asks for its
	 * size.
	 */
	public List<HashMap<String, Object>> items = null;
	private int layoutResId = -1;

	public abstract ItemView createItemView(Context context, AbstractItemAdapter adapter, int layoutResId, int position);

	public AbstractItemAdapter(Context context, List<HashMap<String, Object>> items, int layoutResId) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = createItemView(context, this, layoutResId, position);
		} else {
			// Recycled views are cast, so every view that createItemView returns must be an
			// ItemView.
			itemView = (ItemView) convertView;
		}
		itemView.bindView(itemView.getContext(), position);
		return itemView;
	}
}
