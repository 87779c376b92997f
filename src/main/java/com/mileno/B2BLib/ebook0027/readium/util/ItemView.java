/*
 * Base row view for AbstractItemAdapter: the constructor inflates the given layout directly into
 * this LinearLayout, and subclasses fill it in bindView, which the adapter calls for each
 * position, recycled views included.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class ItemView extends LinearLayout {
	private final Context context;
	private int position = -1;
	private final AbstractItemAdapter adapter;

	public ItemView(Context context, AbstractItemAdapter adapter, int layoutResId, int position) {
		super(context);
		this.adapter = adapter;
		this.context = context;
		this.position = position;
		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(layoutResId, this, true);
	}

	abstract public void bindView(Context context, int position);
}
