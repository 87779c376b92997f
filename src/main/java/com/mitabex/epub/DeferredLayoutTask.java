package com.mitabex.epub;

class DeferredLayoutTask implements Runnable {
    final PageSpreadView reader;
    final PageView webView;

    DeferredLayoutTask(PageSpreadView reader, PageView webView) {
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
