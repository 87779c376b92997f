/*
 * Finishes the AudioViewerActivity when a dialog is cancelled, for example with the back key, so
 * dismissing the dialog also leaves the viewer.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class AudioDialogCancelListener implements DialogInterface.OnCancelListener {

    final AudioViewerActivity activity;

    AudioDialogCancelListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
