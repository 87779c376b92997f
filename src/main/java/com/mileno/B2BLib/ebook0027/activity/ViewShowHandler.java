/*
 * Shows the activity's progress bar only when a message's what equals the current pageFlipCount,
 * so a message whose value no longer matches changes nothing.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ViewShowHandler extends Handler {

    final EpubViewerActivity activity;

    ViewShowHandler(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.pageFlipCount) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
