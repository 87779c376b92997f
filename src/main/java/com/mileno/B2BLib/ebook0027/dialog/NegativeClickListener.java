/*
 * Handles the negative button: it reports a cancel, with the dialog and its tag, to the dialog's
 * actionListener if one is set, then dismisses the dialog.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    NegativeClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.actionListener != null) {
            dialog.actionListener.onDialogCancel(dialog, dialog.tag);
        }
        dialog.dismiss();
    }
}
