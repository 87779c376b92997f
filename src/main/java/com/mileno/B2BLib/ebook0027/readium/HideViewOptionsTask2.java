/*
 * Runnable that stops text-to-speech through the activity's primary reader controller, behaving
 * exactly as HideViewOptionsTask does.
 */
package com.mileno.B2BLib.ebook0027.readium;

class HideViewOptionsTask2 implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    HideViewOptionsTask2(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.readerController.stopTts();
    }
}
