/*
 * Recomputes the activity's screen size each time the attached dialog is dismissed, which also
 * happens when that dialog is cancelled.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnDismissListener {
    final EpubWebViewActivity activity;

    ActivityDismissListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.updateScreenSize();
    }
}
