/*
 * When a seek finishes, clears the pending-seek flag that timed-text handling waits on and
 * restarts overlay playback if it is stoppable or page media is playing.
 */
package com.mitabex.epub;

import android.media.MediaPlayer;

class MediaSeekListener implements MediaPlayer.OnSeekCompleteListener
{
    final EpubController view;
    MediaSeekListener(EpubController view)
    {
        this.view = view;
    }
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        view.mediaOverlayState.seekPending = false;
        if (view.mediaOverlayState.stoppable || view.pageState.mediaPlaying)
        {
            view.playMediaOverlay();
        }
    }
}
