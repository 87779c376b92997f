/*
 * Shows font names as list rows, each in the text_font_name label of the given layout;
 * setSelectedIndex stores one position and redraws, and getView bolds that row.
 */
package com.mileno.B2BLib.ebook0027.a;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

import java.util.List;

/**
 * Rows of the font menu: one label each, the selected font in bold.
 */
public class FontAdapter extends ArrayAdapter<String> {

	private final int layoutId;
	/**
	 * -1 matches no position, so no row is bold until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public FontAdapter(Context context, int layoutId, List<String> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.text_font_name);
		label.setText(getItem(position));
		// Set on every bind, so a recycled row that was bold turns normal again.
		label.setTypeface(null, position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
		return convertView;
	}
}
