/*
 * Each time a page load finishes, this posts message 0 to the page popup's handler, so the
 * rendered content's height is measured and reported.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for handling popup page.
 * <p/>
 */
class PopupPageClient extends WebViewClient {

    final PagePopup popup;

    PopupPageClient(PagePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        popup.handler.sendEmptyMessage(0);
    }
}
