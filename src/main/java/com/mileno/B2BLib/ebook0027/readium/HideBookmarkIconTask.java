/*
 * Runnable that sets the menu layer's bookmark icon to its unset state, doing the same as
 * ClearBookmarkIconTask.
 */
package com.mileno.B2BLib.ebook0027.readium;

class HideBookmarkIconTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    HideBookmarkIconTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.menuLayer.setBookmarkIcon(false);
    }
}
