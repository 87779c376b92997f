/*
 * Click handler for the speed dialog's down button. It reports a speed decrease to the dialog's
 * listener and does nothing when none is set.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class SpeedDownClickListener implements View.OnClickListener {

    final TtsSpeedDialog dialog;

    SpeedDownClickListener(TtsSpeedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onSpeedDown();
        }
    }
}
