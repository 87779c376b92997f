/*
 * Dialog button handler that calls cancelWrite on its DiaryWriteActivity and ignores the button
 * index passed in.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class GrantPermissionClickListener implements DialogInterface.OnClickListener {

    final DiaryWriteActivity activity;

    GrantPermissionClickListener(DiaryWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelWrite();
    }
}
