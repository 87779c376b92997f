/*
 * Handles the back button of the TTS timer dialog: it tells the host's listener, if one is set,
 * that back was requested, then dismisses the dialog.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final TtsTimerSettingDialog dialog;

    BackClickListener(TtsTimerSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onBackRequested();
        }
        dialog.dismiss();
    }
}
