/*
 * Clears a segment through the reader controller, using an index fixed when the task is created,
 * not the shared static one.
 */
package com.mileno.B2BLib.ebook0027.readium;

class TtsProgressTask implements Runnable {
    final TtsProgressListener outer;
    final int index;

    TtsProgressTask(TtsProgressListener outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void run() {
        outer.outer.activity.readerController.clearSegment(index);
    }
}
