/*
 * Listens to a MediaPlayer's buffering progress for the controller; the callback leaves the
 * percent unused.
 */
package com.mitabex.epub;

import android.media.MediaPlayer;

class MediaBufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
    final EpubController view;
    MediaBufferingListener(EpubController view)
    {
        this.view = view;
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
    {
    }
}
