/*
 * Click handler that toggles the activity's shared MediaPlayer between paused and started,
 * choosing by isPlaying at the moment of the click.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioPlayPauseClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioPlayPauseClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The player must already exist here; a null mediaPlayer throws a NullPointerException on
        // this line.
        if (this.activity.mediaPlayer.isPlaying()) {
            this.activity.mediaPlayer.pause();
        } else {
            this.activity.mediaPlayer.start();
        }
    }
}
