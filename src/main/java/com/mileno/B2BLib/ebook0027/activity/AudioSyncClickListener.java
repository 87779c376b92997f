/*
 * Click handler that steps the playlist back with previous and plays the track it returns through
 * playTrack.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioSyncClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioSyncClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.playTrack(this.activity.playlist.previous());
    }
}
