/*
 * Click handler that turns text-to-speech mode on and applies it; EpubBackClickListener turns it
 * off again.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubMenuShowClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubMenuShowClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.ttsMode = true;
        this.activity.applyTtsMode();
    }
}
