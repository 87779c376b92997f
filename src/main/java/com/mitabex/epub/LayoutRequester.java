/*
 * Runnable that asks the reader view to lay itself out again when it runs.
 */
package com.mitabex.epub;

class LayoutRequester implements Runnable {

    final ReaderView reader;

    LayoutRequester(ReaderView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.requestLayout();
    }
}
