/*
 * Copies the on-screen visible size of coverLayout into bookPaths as the viewport width and
 * height. getGlobalVisibleRect gives only the visible part, so clipping shrinks both values.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.graphics.Rect;

class ViewSizeRunnable implements Runnable {

    final EpubViewerActivity activity;

    ViewSizeRunnable(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Rect rect = new Rect();
        activity.coverLayout.getGlobalVisibleRect(rect);
        activity.bookPaths.viewportWidth = rect.width();
        activity.bookPaths.viewportHeight = rect.height();
    }
}
