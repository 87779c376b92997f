/*
 * Sets the timer dialog's picker back to 0:00 and notifies the host listener, if any. Unlike the
 * start and back handlers, it leaves the dialog open.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

class ResetTimerClickListener implements View.OnClickListener {

    final TtsTimerSettingDialog dialog;
    ResetTimerClickListener(TtsTimerSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.timePicker.setCurrentHour(0);
        dialog.timePicker.setCurrentMinute(0);
        if (dialog.listener != null) {
            dialog.listener.onResetRequested();
        }
    }
}
