package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Plays the playlist entry the user tapped.
 */
class AudioPlaylistItemClickListener implements AdapterView.OnItemClickListener {
    private final AudioViewerActivity activity;

    AudioPlaylistItemClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The index is set first because getCurrent reads it; position is the tapped row's
        // index in the list.
        this.activity.playlist.setIndex(position);
        this.activity.playTrack(this.activity.playlist.getCurrent());
    }
}
