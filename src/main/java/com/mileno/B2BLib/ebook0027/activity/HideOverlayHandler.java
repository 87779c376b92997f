package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HideOverlayHandler extends Handler {
    final PdfPageRestorer parent;

    HideOverlayHandler(PdfPageRestorer pageRestorer) {
        this.parent = pageRestorer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 0, which PdfPageRestorer sends one second after the cover animation starts,
        // hides the cover and may then show the help layout.
        if (msg.what == 0) {
            // The finished fade is cleared: a parent still draws a GONE child that keeps an animation.
            parent.activity.coverLayout.clearAnimation();
            parent.activity.coverLayout.setVisibility(View.GONE);
            if (parent.activity.dataComponent.isPdfViewerHelpShowing()) {
                parent.activity.helpLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
