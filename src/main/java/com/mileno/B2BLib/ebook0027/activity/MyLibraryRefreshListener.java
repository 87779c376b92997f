package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

/**
 * button_refresh: tells the user the list is being refreshed (dialog 234) and asks the server
 * about every stored book's loan again.
 */
class MyLibraryRefreshListener implements View.OnClickListener {
    final MyLibraryActivity activity;

    MyLibraryRefreshListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(234);
        activity.refreshBooks();
    }
}
