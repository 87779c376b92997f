/*
 * Implements BookSelectionCallback without overriding anything; it only keeps the activity it was
 * created with.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.a.BookListAdapter;

class MyLibraryLoadListener implements BookListAdapter.BookSelectionCallback {
    private final MyLibraryActivity activity;

    MyLibraryLoadListener(MyLibraryActivity activity) {
        this.activity = activity;
    }
}
