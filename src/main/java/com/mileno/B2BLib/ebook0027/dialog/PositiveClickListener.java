/*
 * Handles the positive button: it passes the dialog and its tag to callback.onDialogResult when a
 * callback is set, then dismisses the dialog.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    PositiveClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onDialogResult(dialog, dialog.tag);
        }
        dialog.dismiss();
    }
}
