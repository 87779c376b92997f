/*
 * Text-to-speech utterance callback for EpubViewerActivity in which only onDone acts, by calling
 * refreshUi. The start and error callbacks do nothing, and these callbacks are not guaranteed to
 * run on the main thread.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.speech.tts.UtteranceProgressListener;

class SpeechDoneListener extends UtteranceProgressListener {

    final EpubViewerActivity activity;

    SpeechDoneListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(String s) {
    }

    @Override
    public void onDone(String s) {
        activity.refreshUi();
    }

    @Override
    public void onError(String s) {
    }


}
