/*
 * Closes the message dialog when its close button is tapped, without notifying any callback or
 * listener.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    CloseClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
