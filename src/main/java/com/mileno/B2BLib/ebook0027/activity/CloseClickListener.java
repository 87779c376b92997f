/*
 * Dialog button handler that closes the DiaryWriteActivity it was built with, whichever button
 * index it receives.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {

    final DiaryWriteActivity activity;

    CloseClickListener(DiaryWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
