/*
 * Click handler that advances the playlist with next and plays whatever track it returns through
 * playTrack.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioSeekNextClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioSeekNextClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.playTrack(this.activity.playlist.next());
    }
}
