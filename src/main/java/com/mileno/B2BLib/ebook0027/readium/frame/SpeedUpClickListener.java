/*
 * Click handler for the speed dialog's up button. It reports a speed increase to the dialog's
 * listener and does nothing when none is set.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class SpeedUpClickListener implements View.OnClickListener {

    final TtsSpeedDialog dialog;

    SpeedUpClickListener(TtsSpeedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onSpeedUp();
        }
    }
}
