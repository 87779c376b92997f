package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

/**
 * Cancelling the viewer's message dialog (the end of a preview) also closes the viewer.
 */
class EpubViewerCancelListener implements DialogInterface.OnCancelListener {
    final EpubViewerActivity activity;

    EpubViewerCancelListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
