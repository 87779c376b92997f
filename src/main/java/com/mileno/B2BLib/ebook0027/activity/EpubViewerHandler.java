package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Hides the EPUB viewer's cover once its fade-out has run: message 0 is sent one second after
 * the first page shows.
 */
class EpubViewerHandler extends Handler {
    final EpubViewerActivity activity;

    EpubViewerHandler(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // The finished fade is cleared: a parent still draws a GONE child that keeps an animation.
            activity.coverLayout.clearAnimation();
            activity.coverLayout.setVisibility(View.GONE);
        }
    }
}
