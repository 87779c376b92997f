/*
 * When a track ends, loads the playlist's next entry through the activity's playTrack.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioViewerActivity activity;

    AudioCompletionListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.playTrack(activity.playlist.next());
        // Started only after playTrack returns, so playback continues straight into the new track.
        activity.mediaPlayer.start();
    }
}
