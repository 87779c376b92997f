/*
 * Retry handler that allows mobile network use and then restarts the download for the stored book
 * id.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class MyLibraryRetryDownloadListener implements DialogInterface.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryRetryDownloadListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyLibraryActivity.mobileNetworkAllowed = true;
        // parseLong throws NumberFormatException if the stored id is null or not a number.
        this.activity.downloadBook(Long.parseLong(this.activity.settings.getBookId()));
    }
}
