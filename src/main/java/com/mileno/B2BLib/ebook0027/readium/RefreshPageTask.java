/*
 * Runnable that asks the activity's primary reader controller to refresh the current page; it
 * carries no state of its own.
 */
package com.mileno.B2BLib.ebook0027.readium;

class RefreshPageTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    RefreshPageTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.readerController.refreshPage();
    }
}
