/*
 * Runnable that shows the menu's audio layer when the open book has a media overlay and hides it
 * otherwise, reading the activity's hasMediaOverlay flag at run time.
 */
package com.mileno.B2BLib.ebook0027.readium;

class BookmarkToggleTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    BookmarkToggleTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        if(viewerHolder.activity.hasMediaOverlay) {
            viewerHolder.activity.menuLayer.showAudioLayer();
        } else {
            viewerHolder.activity.menuLayer.hideAudioLayer();
        }
    }
}
