/*
 * Seek bar listener that sets the music stream volume from user drags; the touch callbacks do
 * nothing.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.widget.SeekBar;

class AudioVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final AudioViewerActivity activity;

    AudioVolumeSeekBarListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // 3 is AudioManager.STREAM_MUSIC and flags 0 shows no system volume UI; progress is
            // used as the stream's volume index.
            this.activity.audioManager.setStreamVolume(3, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
