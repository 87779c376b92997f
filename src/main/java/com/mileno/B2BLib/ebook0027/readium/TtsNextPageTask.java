/*
 * Turns to the next page when run; it is posted after a page's last segment finishes with
 * auto-play on.
 */
package com.mileno.B2BLib.ebook0027.readium;

class TtsNextPageTask implements Runnable {
    final TtsProgressListener outer;

    TtsNextPageTask(TtsProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.readerController.nextPage();
    }
}
