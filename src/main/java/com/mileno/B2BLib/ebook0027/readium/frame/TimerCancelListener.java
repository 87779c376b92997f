/*
 * Negative button of the TTS timer dialog. It closes the dialog, stores the timer as unused
 * through PreferenceStore, and unchecks the owning SettingsDialog's ttsTimerToggle so the switch
 * matches the stored value.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.DialogInterface;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class TimerCancelListener implements DialogInterface.OnClickListener {
    final TtsTimerDialogListener dialogOwner;

    TimerCancelListener(TtsTimerDialogListener dl) {super(); this.dialogOwner = dl;}

    public void onClick(DialogInterface dlg, int sumthin) {
        dlg.cancel();
        PreferenceStore.setTtsTimerUse(dialogOwner.owner.getContext(), false);
        dialogOwner.owner.ttsTimerToggle.setChecked(false);
    }
}
