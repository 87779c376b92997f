/*
 * Lists the pages on which a PDF text search found the text, one row per PdfSearchItem, reusing
 * the table-of-contents row layout and labelling each row with its page number.
 */
package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

import java.util.ArrayList;

/**
 * Rows of the PDF text search: one row per page that has a hit.
 */
public class PdfSearchAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PdfSearchItem> items;

    public PdfSearchAdapter(Context context, ArrayList<PdfSearchItem> items) {
        this.context = context;
        // The caller's list is kept, not copied, so items added to it appear once the adapter is
        // notified.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public PdfSearchItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; a reused row just gets its label
            // rewritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_viewer_toc, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_toc_title)).setText("p. " + getItem(position).getPage());
        return convertView;
    }

    /**
     * A page (1-based) on which the searched text was found.
     */
    public static class PdfSearchItem {

        private final int page;

        public PdfSearchItem(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }
}
