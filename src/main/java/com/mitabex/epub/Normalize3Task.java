/*
 * Logs a marker, then hands a loaded web view to the reader's onPageLoaded. Both steps are skipped
 * once the reader has been destroyed.
 */
package com.mitabex.epub;

import android.util.Log;

class Normalize3Task implements Runnable {
    final ReaderView reader;
    final PageWebView webView;

    Normalize3Task(ReaderView reader, PageWebView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (reader.destroyed) {
            return;
        }
        Log.i("songi", "normalize3");
        reader.onPageLoaded(webView);
    }
}
