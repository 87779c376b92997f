/*
 * Reacts to audio focus changes on the activity's behalf. A permanent loss stops text-to-speech
 * and resets the reading state, and a gain is only logged. Transient losses and ducking match no
 * case and do nothing.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.media.AudioManager;
import android.util.Log;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final EpubWebViewActivity activity;

    AudioFocusListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS: {
                activity.stopTtsAndReset();
                Log.e("test", "AUDIOFOCUS_LOSS");
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN: {
                Log.e("test", "AUDIOFOCUS_GAIN");
                break;
            }
        }
    }
}
