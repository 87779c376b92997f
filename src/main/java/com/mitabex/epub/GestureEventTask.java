/*
 * Holds one gesture's two motion events and scroll distances until the task runs, then forwards
 * them to the reader host's onSwipe. It does nothing if the reader has been destroyed by then or
 * if either event is null.
 */
package com.mitabex.epub;

import android.view.MotionEvent;

class GestureEventTask implements Runnable {
    final ReaderView.TouchListener listener;
    final MotionEvent e1;
    final MotionEvent e2;
    final float distanceX;
    final float distanceY;

    GestureEventTask(ReaderView.TouchListener listener, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super();
        this.listener = listener;
        this.e1 = e1;
        this.e2 = e2;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    @Override
    public void run() {
        if (listener.reader.destroyed) {
            return;
        }
        if (e1 == null || e2 == null) {
            return;
        }
        listener.reader.host.onSwipe(listener.reader, e1, e2, distanceX, distanceY);
    }
}
