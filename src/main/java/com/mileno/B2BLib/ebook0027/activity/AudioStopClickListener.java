/*
 * Click handler that raises the volume through the activity's increaseVolume, whichever view was
 * clicked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioStopClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioStopClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.increaseVolume();
    }
}
