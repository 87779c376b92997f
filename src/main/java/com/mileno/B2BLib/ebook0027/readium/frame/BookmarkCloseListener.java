/*
 * Close button of the bookmark list; finishing the activity discards its list and its edit state.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkCloseListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkCloseListener(BookmarkActivity a) {super();this.activity = a;}

    public void onClick(View v) {
        activity.finish();
    }
}
