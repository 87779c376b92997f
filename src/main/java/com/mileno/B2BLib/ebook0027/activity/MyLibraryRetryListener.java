/*
 * Retry handler that sets the static reuseExistingBook flag and starts the download again from the
 * saved book JSON.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class MyLibraryRetryListener implements DialogInterface.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryRetryListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is already true when startDownload runs.
        MyLibraryActivity.reuseExistingBook = true;
        this.activity.startDownload(this.activity.bookDataJson);
    }
}
