/*
 * Returns the tapped search result to the search screen, which finishes with that book.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.model.BookInfo;

class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row position is used to index the adapter's item.
        BookInfo bookInfo = activity.bookAdapter.getItem(position);
        activity.finishWithBook(bookInfo);
    }
}
