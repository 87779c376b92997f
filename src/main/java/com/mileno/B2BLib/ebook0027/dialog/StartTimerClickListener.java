/*
 * Starts the TTS timer from the picker's hour and minute, or refuses a zero duration by showing an
 * alert instead.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

import com.mileno.B2BLib.ebook0027.R;

class StartTimerClickListener implements View.OnClickListener {

    final TtsTimerSettingDialog dialog;

    StartTimerClickListener(TtsTimerSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int curHour = dialog.timePicker.getCurrentHour();
        int curMinute = dialog.timePicker.getCurrentMinute();
        // Only 0:00 counts as no time set. For example, 0:00 shows the alert, while 0:05 is saved
        // and the timer is started.
        if (curHour <= 0 && curMinute <= 0) {
            // The tag lookup keeps repeated taps from stacking a second alert on top of the first.
            if (dialog.findDialogFragment(MessageDialog.TAG) == null) {
                MessageDialog alertDialog = MessageDialog.newInstance(MessageDialog.TAG);
                alertDialog.setTitle("\uc54c\ub9bc");
                alertDialog.setMessage("\ud0c0\uc774\uba38 \uc2dc\uac04\uc744 \uc124\uc815\ud574 \uc8fc\uc138\uc694");
                alertDialog.setPositiveLabel(dialog.appState.getString(R.string.str_confirm));
                dialog.showDialogFromFragment(alertDialog);
            }
        } else {
            // The values are stored before the listener is told, so a host that reads
            // dataComponent in onTimerStartRequested sees the new hour and minute.
            dialog.dataComponent.setTtsTimerHour(curHour);
            dialog.dataComponent.setTtsTimerMinute(curMinute);

            if (dialog.listener != null) {
                dialog.listener.onTimerStartRequested();
            }
            dialog.dismiss();
        }
    }
}
