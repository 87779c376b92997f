/*
 * Runnable that shows one image full-screen by wrapping the given source in a minimal HTML page
 * with the given background colour, loading it into the activity's image WebView and then making
 * that view visible.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.view.View;

class ImageHtmlLoadTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;
    final String backgroundColor;
    final String imageSource;

    ImageHtmlLoadTask(EpubWebViewActivity.ReaderJsBridge viewerHolder, String backgroundColor, String imageSource) {
        this.viewerHolder = viewerHolder;
        this.backgroundColor = backgroundColor;
        this.imageSource = imageSource;
    }

    @Override
    public void run() {
        // The flex container with margin auto centres the image, and max-width and max-height of
        // 100% shrink it to fit without stretching; the viewport minimum-scale of 0.1 lets the
        // user zoom far out.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"><title></title></head><body style=\"margin: 0px; width: 100%; height: 100%; background-color: "
                + backgroundColor
                + ";\"><div style=\"margin: auto; display: flex; width: 100%; height: 100%;\"><img style=\"-webkit-user-select: none;max-width: 100%;max-height: 100%;margin: auto;\" src=\""
                + imageSource
                + "\"></div></body></html>";
        this.viewerHolder.activity.imageWebView.loadData(html, "text/html", "UTF-8");
        this.viewerHolder.activity.imageWebView.setVisibility(View.VISIBLE);
    }
}
