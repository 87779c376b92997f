/*
 * On confirmation, deletes the book file, then closes the dialog and finishes the activity. A
 * failed deletion is only printed, so the exit still goes ahead.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final EpubWebViewActivity activity;

    ExitConfirmListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.deleteBookFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.cancel();
        activity.finish();
    }
}
