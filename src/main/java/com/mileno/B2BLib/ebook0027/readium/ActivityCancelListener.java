/*
 * Calls back into the activity to recompute its screen size whenever the dialog this listener is
 * attached to is cancelled.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnCancelListener {
    final EpubWebViewActivity activity;

    ActivityCancelListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.updateScreenSize();
    }
}
