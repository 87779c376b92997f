package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * Positive button of the TTS timer dialog: it reads the spinner in the dialog and passes a number
 * to the owner's listener.
 */
class TimerConfirmListener implements DialogInterface.OnClickListener {
    final TtsTimerDialogListener dialogOwner;
    final Spinner timerSpinner;

    TimerConfirmListener(TtsTimerDialogListener dl, Spinner spn) {
        super();
        this.dialogOwner = dl;
        this.timerSpinner = spn;
    }

    public void onClick(DialogInterface dlg, int sumthin) {
        // The spinner holds the labels 1 to 60 at positions 0 to 59, so adding one turns position
        // 4 into its shown value 5.
        int selectedSize = timerSpinner.getSelectedItemPosition()+1;
        dialogOwner.owner.listener.setFontSize(selectedSize);
    }
}
