/*
 * Listener for the time seek bar, whose progress is in player milliseconds: a drag pauses playback
 * and seeks while it moves, and on release it records where the drag began as the history-back
 * position.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.widget.SeekBar;

class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final AudioViewerActivity activity;
    /**
     * Player position when the touch began.
     */
    int savedPosition;

    AudioSeekBarListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves seek; progress set by the tick handler just refreshes the labels.
        if (fromUser) {
            this.activity.mediaPlayer.seekTo(progress);
        }
        this.activity.updateTimeViews(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.wasPlaying = this.activity.mediaPlayer.isPlaying();
        this.savedPosition = this.activity.mediaPlayer.getCurrentPosition();
        if (this.activity.wasPlaying) {
            this.activity.mediaPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.updateHistoryBack(this.savedPosition);
    }
}
