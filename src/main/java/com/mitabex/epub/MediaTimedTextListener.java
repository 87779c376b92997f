/*
 * Turns each timed-text cue into a number and, when it equals the overlay's last position, updates
 * the media overlay offset; cues arriving during a pending seek are skipped.
 */
package com.mitabex.epub;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.text.TextUtils;

class MediaTimedTextListener implements MediaPlayer.OnTimedTextListener
{
    final EpubController view;
    MediaTimedTextListener(EpubController view)
    {
        this.view = view;
    }
    @Override
    public void onTimedText(MediaPlayer mp, TimedText text)
    {
        if (!view.mediaOverlayState.seekPending && text != null && !TextUtils.isEmpty(text.getText()))
        {
            // Whitespace is stripped first, so a cue of " 12\n" reads as 12.
            final int page = Integer.parseInt(text.getText().replaceAll("\\s", ""));
            if (view.mediaOverlayState.lastPosition == page)
            {
                view.updateMediaOverlayOffset(true, false);
            }
        }
    }
}
