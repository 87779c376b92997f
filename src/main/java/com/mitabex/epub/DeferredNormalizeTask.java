/*
 * Posted task that hands a web view to the reader's onPageLoaded, but skips it if the reader has
 * been destroyed by then.
 */
package com.mitabex.epub;

class DeferredNormalizeTask implements Runnable {
    final ReaderView reader;
    final PageWebView webView;

    DeferredNormalizeTask(ReaderView reader, PageWebView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (reader.destroyed) {
            return;
        }
        reader.onPageLoaded(webView);
    }
}
