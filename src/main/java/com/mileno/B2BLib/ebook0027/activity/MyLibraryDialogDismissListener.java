/*
 * Dialog button handler with the same effect as the cancel handler: it clears the static
 * downloadRequested flag and nothing more.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class MyLibraryDialogDismissListener implements DialogInterface.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryDialogDismissListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyLibraryActivity.downloadRequested = false;
    }
}
