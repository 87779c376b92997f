/*
 * Finishes the AudioViewerActivity whenever a dialog button is clicked; the which argument is not
 * checked, so every button has the same effect.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class AudioDialogOkListener implements DialogInterface.OnClickListener {

    final AudioViewerActivity activity;

    AudioDialogOkListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
