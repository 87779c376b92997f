/*
 * Play toggle for reading aloud: while reading is active it suspends the reader; otherwise it
 * marks reading as active, restarts the timer tick when the timer is enabled and running, and
 * refreshes the UI.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubPlayToggleClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubPlayToggleClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.ttsActive) {
            this.activity.suspendReader();
            return;
        }
        if (this.activity.timerEnabled && this.activity.timerRunning) {
            // Timer code 0 is posted one second from now.
            this.activity.timerHandler.sendEmptyMessageDelayed(0, 1000);
        }
        this.activity.ttsActive = true;
        this.activity.refreshUi();
    }
}
