/*
 * Closes the preview screen whichever dialog button was pressed, because the `which` argument is
 * never read.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

    final PreviewActivity activity;

    FinishDialogListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
