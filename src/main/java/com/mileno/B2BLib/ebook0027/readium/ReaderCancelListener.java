/*
 * Recomputes the activity's screen size once the dialog this listener is attached to has been
 * cancelled.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.content.DialogInterface;

class ReaderCancelListener implements DialogInterface.OnCancelListener {
    final EpubWebViewActivity activity;

    ReaderCancelListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.updateScreenSize();
    }
}
