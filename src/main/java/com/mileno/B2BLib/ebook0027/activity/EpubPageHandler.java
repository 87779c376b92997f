/*
 * Handler for delayed menu hiding: it hides the menus only when the message code equals the
 * current hideToken and hideMenuPending is still set, and it ignores any other message.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

class EpubPageHandler extends Handler {
    private final EpubViewerActivity activity;

    EpubPageHandler(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == this.activity.hideToken && this.activity.hideMenuPending) {
            this.activity.hideMenus();
        }
    }
}
