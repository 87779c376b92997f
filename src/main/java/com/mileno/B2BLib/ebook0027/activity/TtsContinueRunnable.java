/*
 * Advances EPUB text-to-speech by one step, chosen from the activity's pendingText,
 * currentUtterance and pageDirection state.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.text.TextUtils;

class TtsContinueRunnable implements Runnable {

    final EpubViewerActivity activity;

    TtsContinueRunnable(EpubViewerActivity activity) {
        this.activity = activity;
    }

    /*
    * Epub 음성합성 실행
    * ttsActive가 true일 때만 실행
    * */
    @Override
    public void run() {
        if (!activity.ttsActive)
            return;

        // The cases are checked in order. Waiting text turns the reader to the next page and sets
        // the direction to left. An utterance containing _STOP_ is saved as pending and the page
        // is refreshed. Otherwise the script for the current pageDirection is injected.
        if (!TextUtils.isEmpty(activity.pendingText)) {
            activity.reader.goNext();
            activity.pageDirection = "left";
        } else if (activity.currentUtterance.contains("_STOP_")) {
            activity.pendingText = activity.currentUtterance;
            activity.reader.refresh();
        } else {
            activity.reader.injectScript(activity.pageDirection);
        }
    }
}
