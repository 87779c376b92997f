/*
 * Runnable that switches the menu layer's bookmark icon to its unset state by calling
 * setBookmarkIcon(false) on the reader activity.
 */
package com.mileno.B2BLib.ebook0027.readium;

class ClearBookmarkIconTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    ClearBookmarkIconTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.menuLayer.setBookmarkIcon(false);
    }
}
