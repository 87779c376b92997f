/*
 * Key listener for BaseDialogFragment dialogs that forwards a released back key to the host
 * activity's onBackPressed when the dialog's dispatchToActivityOnBack flag is set.
 */
package com.mileno.B2BLib.ebook0027.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final BaseDialogFragment dialog;

    BackKeyListener(BaseDialogFragment dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.dialog.dispatchToActivityOnBack) {
                this.dialog.requireActivity().onBackPressed();
            }
        }
        // Returning false leaves the key unconsumed, so the dialog's own back handling still runs.
        return false;
    }
}
