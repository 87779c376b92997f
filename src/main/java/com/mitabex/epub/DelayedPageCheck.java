/*
 * Finishes a page swap after a delay: it always requests a redraw, and only when its start time
 * equals the reader's resetToken does it recycle and clear both thumbnails and tell the host.
 */
package com.mitabex.epub;

class DelayedPageCheck extends AsyncTaskCompat.TimedRunnable {

    final ReaderView reader;

    DelayedPageCheck(ReaderView reader, long startTime) {
        super(startTime);
        this.reader = reader;
    }

    @Override
    public void run() {
        // The redraw comes before the token check, so even a stale check refreshes the screen.
        reader.postInvalidate();
        if (startTime != reader.resetToken) {
            return;
        }
        if (reader.leftThumbnail != null) {
            reader.leftThumbnail.recycle();
            reader.leftThumbnail = null;
        }
        if (reader.rightThumbnail != null) {
            reader.rightThumbnail.recycle();
            reader.rightThumbnail = null;
        }
        // The host is told the view was swapped and that thumbnails are no longer showing.
        if (reader.host != null) {
            reader.host.onViewSwapped(reader);
            reader.host.setThumbnailShowing(false);
        }
    }
}
