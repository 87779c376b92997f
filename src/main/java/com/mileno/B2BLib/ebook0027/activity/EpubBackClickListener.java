/*
 * Back button handler: while text-to-speech mode is on, the first click only leaves that mode and
 * applies the change; otherwise the reader screen closes.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubBackClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubBackClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.ttsMode) {
            this.activity.ttsMode = false;
            this.activity.applyTtsMode();
            return;
        }
        this.activity.finish();
    }
}
