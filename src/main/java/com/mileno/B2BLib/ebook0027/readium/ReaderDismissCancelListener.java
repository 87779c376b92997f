/*
 * Like the other cancel listeners, calls the activity's screen-size update whenever the attached
 * dialog is cancelled.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.content.DialogInterface;

class ReaderDismissCancelListener implements DialogInterface.OnCancelListener {
    final EpubWebViewActivity activity;

    ReaderDismissCancelListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.updateScreenSize();
    }
}
