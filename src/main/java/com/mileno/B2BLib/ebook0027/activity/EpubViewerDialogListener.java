package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

/**
 * The confirm button of the viewer's message dialog (the end of a preview): closes the viewer.
 */
class EpubViewerDialogListener implements DialogInterface.OnClickListener {
    final EpubViewerActivity activity;

    EpubViewerDialogListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
