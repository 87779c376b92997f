/*
 * Runnable that switches the menu layer's bookmark icon to its set state, behaving exactly as
 * ShowBookmarkIconTask does.
 */
package com.mileno.B2BLib.ebook0027.readium;

class ShowBookmarkIconTask2 implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    ShowBookmarkIconTask2(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.menuLayer.setBookmarkIcon(true);
    }
}
