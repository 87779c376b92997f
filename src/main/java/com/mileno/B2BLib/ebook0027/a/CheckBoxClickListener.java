/*
 * Cover-image click handler for a book row. In check mode it flips the bound book's hidden flag
 * and sets the row's check box to match. Outside check mode a click does nothing, and the mode is
 * read from the adapter's settings at click time.
 */
package com.mileno.B2BLib.ebook0027.a;

import android.view.View;

import com.mileno.B2BLib.ebook0027.model.BookInfo;

class CheckBoxClickListener implements View.OnClickListener{

    final BookInfo book;
    final BookListAdapter adapter;
    final BookListAdapter.BookViewHolder holder;

    CheckBoxClickListener(BookListAdapter adapter, BookInfo book, BookListAdapter.BookViewHolder holder) {
        this.adapter = adapter;
        this.book = book;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        if(adapter.settings.isCheckMode()) {
            if(!book.isHidden()) {
                holder.checkBox.setChecked(true);
                book.setHidden(true);
            } else {
                holder.checkBox.setChecked(false);
                book.setHidden(false);
            }
        }
    }
}
