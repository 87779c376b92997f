/*
 * Click handler that suspends the reader and then shows the TTS timer setting dialog, unless a
 * dialog with its TAG is already present.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.dialog.TtsTimerSettingDialog;

class EpubDictionaryClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubDictionaryClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The suspension happens even when no new dialog is shown.
        this.activity.suspendReader();
        if (this.activity.findDialog(TtsTimerSettingDialog.TAG) == null) {
            this.activity.showDialog2(TtsTimerSettingDialog.defaultTag());
        }
    }
}
