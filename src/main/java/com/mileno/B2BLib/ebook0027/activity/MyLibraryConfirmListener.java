/*
 * Dialog button handler that calls MyLibraryActivity.deleteBooks for whichever button is clicked,
 * because the which argument is not checked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class MyLibraryConfirmListener implements DialogInterface.OnClickListener {

    final MyLibraryActivity activity;

    MyLibraryConfirmListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteBooks();
    }
}
