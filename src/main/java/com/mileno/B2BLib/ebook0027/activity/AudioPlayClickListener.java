/*
 * A click calls the AudioViewerActivity's toggleTocView; this listener does not start, pause or
 * seek the media player.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioPlayClickListener implements View.OnClickListener {

    final AudioViewerActivity activity;

    AudioPlayClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleTocView();
    }
}
