package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * The settings button of the TTS dialog: opens the system text-to-speech settings (engine, voice
 * data), where the speech engine is configured.
 */
class TtsDialogSettingClickListener implements View.OnClickListener {
    final TtsSettingDialog dialog;

    TtsDialogSettingClickListener(TtsSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            dialog.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("TtsSettingDialog", "no TTS settings screen", e);
        }
    }
}
