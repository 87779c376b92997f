/*
 * Click handler that swaps the current position with the saved history-back position, so a second
 * click returns; at 90000 with 30000 saved, it seeks to 30000 and saves 90000.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioSeekRestoreClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioSeekRestoreClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int current = this.activity.mediaPlayer.getCurrentPosition();
        this.activity.mediaPlayer.seekTo(this.activity.historyBackPosition);
        this.activity.updateHistoryBack(current);
    }
}
