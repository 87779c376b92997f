/*
 * Dialog button handler that retries by calling saveDiary on its DiaryWriteActivity again; the
 * button index is ignored.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final DiaryWriteActivity activity;

    RetryClickListener(DiaryWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveDiary();
    }
}
