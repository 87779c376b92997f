/*
 * Click handler that jumps playback 30 seconds back, clamped at the start, and leaves the player
 * paused.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioSeekBackClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioSeekBackClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Positions are in milliseconds; at 12000 this gives -18000, which is clamped to 0.
        int newPos = this.activity.mediaPlayer.getCurrentPosition() - 30000;
        if (newPos < 0) {
            newPos = 0;
        }
        // wasPlaying records the state from before the pause below.
        this.activity.wasPlaying = this.activity.mediaPlayer.isPlaying();
        if (this.activity.wasPlaying) {
            this.activity.mediaPlayer.pause();
        }
        this.activity.mediaPlayer.seekTo(newPos);
        this.activity.updateTimeViews(newPos);
    }
}
