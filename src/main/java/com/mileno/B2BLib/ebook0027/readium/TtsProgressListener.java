/*
 * Reads a page aloud one numbered segment at a time, driven by utterance callbacks. Utterance ids
 * must be integer strings, because onDone and onStart parse them. Work on the reader controller is
 * posted to the main WebView's thread. The shared static ttsSegmentIndex tracks the segment to
 * play next.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class TtsProgressListener extends UtteranceProgressListener {
    final TtsInitListener outer;

    TtsProgressListener(TtsInitListener outer) {
        this.outer = outer;
    }

    @Override
    public void onDone(String utteranceId) {
        Log.e("tts", "onDone : " + utteranceId);
        // In ttsMode 0 or 2, a finished utterance neither clears its segment nor advances.
        if (outer.activity.ttsMode == 0 || outer.activity.ttsMode == 2) {
            return;
        }

        int Id = Integer.parseInt(utteranceId);
        outer.activity.webView.post(new TtsProgressTask(this, Id));
        // The static index is incremented before TtsPageTurnTask is posted, and that task reads it
        // only when it runs, so it plays the incremented value.
        EpubWebViewActivity.ttsSegmentIndex++;
        // Once the finished id reaches ttsSegmentCount, the index wraps to 0 and either auto-play
        // turns the page or reading stops and resets. For example, with a count of 5, id 5 ends
        // the page.
        if (Id >= outer.activity.ttsSegmentCount) {
            EpubWebViewActivity.ttsSegmentIndex = 0;
            if (PreferenceStore.getTtsAutoPlay(outer.activity)) {
                Log.e("tts auto", "goto next page " + EpubWebViewActivity.ttsSegmentIndex);
                outer.activity.goNextAfterTts = true;
                outer.activity.webView.post(new TtsNextPageTask(this));
            } else {
                outer.activity.stopTtsAndReset();
            }
            return;
        }
        outer.activity.webView.post(new TtsPageTurnTask(this));
    }

    @Override
    public void onError(String utteranceId) {
        Log.e("tts", "onError : " + utteranceId);
        outer.activity.menuLayer.showDefaultBar();
    }

    @Override
    public void onStart(String utteranceId) {
        Log.e("tts", "onStart : " + utteranceId);
        int Id = Integer.parseInt(utteranceId);
        outer.activity.webView.post(new TtsStartTask(this));
        outer.activity.menuLayer.showTtsBar();
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        super.onStop(utteranceId, interrupted);
        Log.e("tts", "onStop : " + interrupted);
        outer.activity.menuLayer.showDefaultBar();
    }
}
