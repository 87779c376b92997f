/*
 * Starts loading a web view's URL, but only once its laid-out size matches its target bounds.
 */
package com.mitabex.epub;

class DeferredLoadTask implements Runnable {
    final PageWebView webView;

    DeferredLoadTask(PageWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // Skips a destroyed view, a missing URL, a load already in progress, or a size that does
        // not yet equal bounds.
        if (!webView.destroyed && webView.url != null && !webView.loading &&
                webView.getWidth() == webView.bounds.width() &&
                webView.getHeight() == webView.bounds.height()) {
            webView.loading = true;
            // Holds the start timestamp; LoadCheckTask later turns it into elapsed time.
            webView.loadStartTime = System.currentTimeMillis();
            webView.loadUrl(webView.url);
        }
    }
}
