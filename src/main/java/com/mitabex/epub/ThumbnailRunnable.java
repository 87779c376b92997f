/*
 * Draws the web view into the page view's canvas on the UI thread, then starts a serial
 * ThumbnailTask that saves the bitmap to the given path.
 */
package com.mitabex.epub;

class ThumbnailRunnable implements Runnable {
    final PageView pageView;
    final boolean force;
    final String path;

    ThumbnailRunnable(PageView pageView, boolean force, String path) {
        this.pageView = pageView;
        this.force = force;
        this.path = path;
    }

    @Override
    public void run() {
        if (pageView.destroyed) {
            return;
        }
        // canvas stays null unless a pre-paginated layout built one.
        if (pageView.canvas != null) {
            pageView.webView.draw(pageView.canvas);
        }
        new ThumbnailTask(this).executeTask(true, path);
    }
}
