/*
 * Runnable that keeps the menu's audio control in step with playback: it shows the pause button
 * while the activity reports media playing and the play button otherwise.
 */
package com.mileno.B2BLib.ebook0027.readium;

class BookmarkStateTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    BookmarkStateTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        if(this.viewerHolder.activity.isMediaPlaying) {
            this.viewerHolder.activity.menuLayer.showPauseButton();
        } else {
            this.viewerHolder.activity.menuLayer.showPlayButton();
        }

    }
}
