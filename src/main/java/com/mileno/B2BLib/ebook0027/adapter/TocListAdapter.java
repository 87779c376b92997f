/*
 * Feeds the EPUB table-of-contents list from TocItem entries, indenting each title by its level
 * and drawing the row at the selected index in bold; -1 selects none.
 */
package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.model.TocItem;

import java.util.List;

/**
 * Rows of the EPUB table of contents. Each row is indented by its entry's level, and the selected
 * row (the current chapter) is shown in bold.
 */
public class TocListAdapter extends BaseAdapter {

    private final Context context;
    private final List<TocItem> items;
    private int selectedIndex = -1;

    public TocListAdapter(Context context, List<TocItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Redraws the visible rows so the bold moves to the new index.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TocItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_viewer_toc, parent, false);
        }
        TocItem item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.text_toc_title);
        title.setText(item.getTitle());
        // One step of 24 px per nesting level below the top.
        int level = Math.max(0, item.getLevel());
        title.setPadding(24 + level * 24, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
        // The typeface is set in both cases because a recycled row may still be bold from another
        // position; a null family keeps the default one.
        title.setTypeface(null, position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
