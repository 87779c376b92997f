package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the delayed menu hide of the PDF viewer.
 */
class PdfMessageHandler extends Handler {

    final PdfViewerActivity activity;

    PdfMessageHandler(PdfViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the latest request counts (what equals hideMessageId), and only while the hide is
        // still armed; opening the submenu clears controlsHidden. showMenus() collapses both menus.
        if (msg.what == activity.hideMessageId && activity.controlsHidden) {
            activity.showMenus();
        }
    }
}
