/*
 * After a seek finishes, restarts playback only if the activity's wasPlaying flag is set, so a
 * seek made while paused leaves playback paused.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.media.MediaPlayer;

class AudioSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final AudioViewerActivity activity;

    AudioSeekCompleteListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (activity.wasPlaying) {
            activity.mediaPlayer.start();
        }
    }
}
