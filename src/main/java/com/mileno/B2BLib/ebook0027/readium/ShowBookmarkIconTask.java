/*
 * Runnable that switches the menu layer's bookmark icon to its set state by calling
 * setBookmarkIcon(true) on the reader activity.
 */
package com.mileno.B2BLib.ebook0027.readium;

class ShowBookmarkIconTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    ShowBookmarkIconTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.menuLayer.setBookmarkIcon(true);
    }
}
