/*
 * Logs the book id of the detail activity's current book to the debug log, under the DevLog tag,
 * each time the attached view is clicked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.util.Log;
import android.view.View;

class BookIdClickListener implements View.OnClickListener {
    final BookDetailInfoActivity activity;

    BookIdClickListener(BookDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d("DevLog", "book id :" + activity.bookInfo.getBookId());
    }
}
