/*
 * Keeps the timer dialog's label in step with the picker, formatting the time as zero-padded
 * HH:MM:00; for example, 1:05 becomes 01:05:00.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.widget.TimePicker;

class TimeChangedListener implements TimePicker.OnTimeChangedListener {

    final TtsTimerSettingDialog dialog;

    TimeChangedListener(TtsTimerSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        String text = String.format("%02d:%02d:00", hourOfDay, minute);
        dialog.timerText.setText(text);
    }
}
