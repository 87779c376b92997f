/*
 * Runnable that starts text-to-speech from the activity's static ttsSegmentIndex, which is read
 * when the task runs, not when it is created.
 */
package com.mileno.B2BLib.ebook0027.readium;

class ShowViewOptionsTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    ShowViewOptionsTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.readerController.startTts(EpubWebViewActivity.ttsSegmentIndex);
    }
}
