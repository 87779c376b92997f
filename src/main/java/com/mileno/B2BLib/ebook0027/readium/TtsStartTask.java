/*
 * Starts the segment at the shared static index through the reader controller, reading the index
 * at run time.
 */
package com.mileno.B2BLib.ebook0027.readium;

class TtsStartTask implements Runnable {
    final TtsProgressListener outer;

    TtsStartTask(TtsProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.readerController.startSegment(EpubWebViewActivity.ttsSegmentIndex);
    }
}
