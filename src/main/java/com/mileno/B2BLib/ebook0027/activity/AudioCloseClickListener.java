/*
 * Closes the audio viewer when the attached view is clicked, by finishing the AudioViewerActivity
 * passed in.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioCloseClickListener implements View.OnClickListener {

    final AudioViewerActivity activity;

    AudioCloseClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
