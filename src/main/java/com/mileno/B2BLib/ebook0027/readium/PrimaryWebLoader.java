/*
 * Sends URL loads requested through the reader bridge to the activity's main WebView, whereas
 * SecondaryWebLoader targets the hidden one.
 */
package com.mileno.B2BLib.ebook0027.readium;

import com.mileno.B2BLib.ebook0027.readium.model.ReaderBridge;

class PrimaryWebLoader implements ReaderBridge.ReaderBridgeListener {
    final EpubWebViewActivity activity;

    PrimaryWebLoader(EpubWebViewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void loadUrl(final String url) {
        activity.webView.loadUrl(url);
    }
}
