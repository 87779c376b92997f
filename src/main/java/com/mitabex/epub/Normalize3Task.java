package com.mitabex.epub;

import android.util.Log;

class Normalize3Task implements Runnable {
    final PageSpreadView reader;
    final PageView webView;

    Normalize3Task(PageSpreadView reader, PageView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (reader.destroyed) {
            return;
        }
        Log.i("songi", "normalize3");
        PageSpreadView.runDeferred(reader, webView);
    }
}
