/*
 * Receives buffering progress from the AudioViewerActivity's media player and ignores it, since
 * onBufferingUpdate has an empty body.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.media.MediaPlayer;

class AudioBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    final AudioViewerActivity activity;

    AudioBufferingListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
}
