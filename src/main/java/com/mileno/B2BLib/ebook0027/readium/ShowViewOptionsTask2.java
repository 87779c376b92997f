/*
 * Runnable that starts text-to-speech from the static ttsSegmentIndex read at run time, behaving
 * exactly as ShowViewOptionsTask does.
 */
package com.mileno.B2BLib.ebook0027.readium;

class ShowViewOptionsTask2 implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    ShowViewOptionsTask2(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.readerController.startTts(EpubWebViewActivity.ttsSegmentIndex);
    }
}
