/*
 * Plays the segment at the shared static index, which is read when the task runs rather than when
 * it was posted.
 */
package com.mileno.B2BLib.ebook0027.readium;

class TtsPageTurnTask implements Runnable {
    final TtsProgressListener outer;

    TtsPageTurnTask(TtsProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.readerController.playSegment(EpubWebViewActivity.ttsSegmentIndex);
    }
}
