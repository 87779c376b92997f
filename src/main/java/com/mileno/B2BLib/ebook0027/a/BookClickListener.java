/*
 * Click handler for a row's view button that passes its bound book to the adapter's
 * OnBookClickListener. The listener is read at click time, and nothing happens when none is set.
 */
package com.mileno.B2BLib.ebook0027.a;

import android.view.View;

import com.mileno.B2BLib.ebook0027.model.BookInfo;

class BookClickListener implements View.OnClickListener{
    final BookInfo book;
    final BookListAdapter adapter;
    BookClickListener(BookListAdapter adapter, BookInfo book) {
        this.adapter = adapter;
        this.book = book;
    }
    @Override
    public void onClick(final View v) {
        if(adapter.listener != null){
            adapter.listener.onBookClick(book);
        }
    }

}
