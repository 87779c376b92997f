/*
 * Once the media player is prepared, sets up subtitles when the controller's API flag allows,
 * resumes any pending seek, then tells the listener the media is ready.
 */
package com.mitabex.epub;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener
{
    final EpubController view;
    MediaPreparedListener(EpubController view)
    {
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        if (EpubController.isAtLeastApi17)
        {
            view.mediaOverlayState.setupSubtitles();
        }
        view.mediaOverlayState.resumeSeek();
        
        if (view.listener != null)
        {
            view.listener.onMediaReady(view); 
        }        
    }
}
