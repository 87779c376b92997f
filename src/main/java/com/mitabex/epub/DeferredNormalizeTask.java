package com.mitabex.epub;

class DeferredNormalizeTask implements Runnable {
    final PageSpreadView reader;
    final PageView webView;

    DeferredNormalizeTask(PageSpreadView reader, PageView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (reader.destroyed) {
            return;
        }
        PageSpreadView.runDeferred(reader, webView);
    }
}
