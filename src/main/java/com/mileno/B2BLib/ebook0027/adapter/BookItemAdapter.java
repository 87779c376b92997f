package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;

import com.mileno.B2BLib.ebook0027.model.BookItem;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormatter;

/**
 * Diary entries in the search screen's entry list (VIEW_CODE 60), in DiaryAdapter's rows.
 */
public class BookItemAdapter extends DiaryAdapter {

    public BookItemAdapter(Context context, ArrayList<BookItem> items) {
        super(context, items);
    }

    /**
     * Entries of any day are listed here, so each row shows its date whatever the mode.
     */
    @Override
    DateTimeFormatter formatFor(int mode) {
        return dateFormat;
    }
}
