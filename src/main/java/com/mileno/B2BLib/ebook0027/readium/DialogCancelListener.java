/*
 * Cancels the dialog when one of its buttons is clicked, which in turn fires any cancel listener
 * set on that dialog.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final EpubWebViewActivity activity;

    DialogCancelListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
