/*
 * Runnable that stops text-to-speech through the activity's primary reader controller; it changes
 * no view options itself.
 */
package com.mileno.B2BLib.ebook0027.readium;

class HideViewOptionsTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    HideViewOptionsTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.readerController.stopTts();
    }
}
