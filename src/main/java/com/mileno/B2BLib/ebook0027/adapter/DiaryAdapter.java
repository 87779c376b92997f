package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.a.BindingArrayAdapter;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.model.BookItem;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Diary entry rows: the book's title, the entry text and when it was written. Mode 0 (the
 * calendar's day list, whose entries share one day) shows the time of day; mode 1 (the list view)
 * shows the date and time.
 */
public class DiaryAdapter extends BindingArrayAdapter<BookItem> {

    private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
    static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy. MM. dd HH:mm");

    private int mode;

    public DiaryAdapter(Context context, ArrayList<BookItem> diaries) {
        super(context, R.layout.list_item_diary, diaries);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new DiaryViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position, BookItem item) {
        DiaryViewHolder row = (DiaryViewHolder) holder;
        row.titleText.setText(item.getName());
        row.contentsText.setText(item.getDisplayName());
        // The link field holds the creation time, as DiaryWriteActivity.saveDiary sets it.
        row.timeText.setText(DateUtil.formatWith(formatFor(mode), item.getLink()));
    }

    DateTimeFormatter formatFor(int mode) {
        return mode == 1 ? dateFormat : timeFormat;
    }

    static class DiaryViewHolder extends ViewHolder {
        final TextView titleText;
        final TextView contentsText;
        final TextView timeText;

        DiaryViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.textview_title);
            contentsText = (TextView) view.findViewById(R.id.textview_contents);
            timeText = (TextView) view.findViewById(R.id.textview_time);
        }
    }
}
