/*
 * Book click handler that opens the chosen book through ActivityNavigator with the activity's
 * message handler, first showing a progress dialog for two publisher codes.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.ProgressDialog;
import android.util.Log;

import com.mileno.B2BLib.ebook0027.a.BookListAdapter;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

class MyLibraryDownloadListener implements BookListAdapter.OnBookClickListener {
    private final MyLibraryActivity activity;

    MyLibraryDownloadListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(BookInfo book) {
        // getPublisher must not return null, or this line and the check below throw.
        Log.i("LibraryLog", "ComCode [" + book.getPublisher() + "]");
        // The two codes are compared ignoring case.
        if (book.getPublisher().equalsIgnoreCase("Y2BK") || book.getPublisher().equalsIgnoreCase("eKPC")) {
            Log.i("LibraryLog", "MyLibraryAct[538] book[" + book + "]");
            // The dialog is stored in the activity's field, where other activity code can reach
            // it; the user can cancel it with back or an outside touch.
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setIndeterminate(true);
            this.activity.progressDialog.setCancelable(true);
            this.activity.progressDialog.setInverseBackgroundForced(false);
            this.activity.progressDialog.setCanceledOnTouchOutside(true);
            this.activity.progressDialog.setTitle("\ucc45 \uc5ec\ub294 \uc911...");
            this.activity.progressDialog.show();
        }
        // Runs for every book, whether or not a dialog was shown.
        ActivityNavigator.openBookWithHandler(this.activity, this.activity.messageHandler, book);
    }
}
