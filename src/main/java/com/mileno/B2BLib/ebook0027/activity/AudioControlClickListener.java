/*
 * Click handler that lowers the volume through the activity's decreaseVolume, whichever view was
 * clicked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioControlClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioControlClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.decreaseVolume();
    }
}
