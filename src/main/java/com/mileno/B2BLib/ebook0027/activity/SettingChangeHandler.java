/*
 * Forwards what -100 messages to the MessageDialog tagged setting_change, if one is found, by
 * calling onSettingChanged. Every message, including -100, then goes through the default Handler
 * processing.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

import com.mileno.B2BLib.ebook0027.dialog.MessageDialog;

class SettingChangeHandler extends Handler {

    final EpubViewerActivity activity;

    SettingChangeHandler(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -100) {
            MessageDialog d = (MessageDialog) activity.findDialog("setting_change");
            if (d != null) {
                d.onSettingChanged();
            }
        }

        super.handleMessage(msg);
    }
}
