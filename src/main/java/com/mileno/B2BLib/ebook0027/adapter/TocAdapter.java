/*
 * Feeds the PDF outline list: each row shows an entry's title followed by its page, and the one
 * row whose index equals the selected index gets the selected state and a marking background.
 * TocListItem carries one entry and can travel between components as a Parcelable.
 */
package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

import java.util.ArrayList;

/**
 * Rows of the PDF outline (row layout shared with TocListAdapter): the indented title and its
 * page. The row at the selected index is marked; -1 marks none.
 */
public class TocAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TocListItem> items;
    /**
     * -1 matches no position, so no row is marked until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public TocAdapter(Context context, ArrayList<TocListItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinding the visible rows clears the old mark and draws the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem for a row of it.
        return items == null ? 0 : items.size();
    }

    @Override
    public TocListItem getItem(int position) {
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
        TocListItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_toc_title)).setText(item.getText() + "  p. " + item.getPage());
        // A recycled view comes back with another row's state, so both the selected flag and the
        // background are set on every bind, with 0 for unmarked rows.
        convertView.setSelected(position == selectedIndex);
        convertView.setBackgroundColor(position == selectedIndex ? 0x22000000 : 0);
        return convertView;
    }

    /**
     * One outline entry: its title and its 1-based page.
     */
    public static class TocListItem implements Parcelable {

        private String text;
        private int page;

        public TocListItem() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them, string then int; changing one
         * order without the other breaks unparcelling.
         */
        TocListItem(Parcel in) {
            text = in.readString();
            page = in.readInt();
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(page);
        }

        /**
         * Lets the platform rebuild single items and arrays of them from a Parcel, as Parcelable
         * requires.
         */
        public static final Parcelable.Creator<TocListItem> CREATOR = new Parcelable.Creator<TocListItem>() {
            @Override
            public TocListItem createFromParcel(Parcel in) {
                return new TocListItem(in);
            }

            @Override
            public TocListItem[] newArray(int size) {
                return new TocListItem[size];
            }
        };
    }
}
