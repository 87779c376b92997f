package com.mitabex.epub;

class DeferredRenderTask implements Runnable {

    final PageSpreadView reader;
    final PageView webView;

    DeferredRenderTask(PageSpreadView reader, PageView webView) {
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
