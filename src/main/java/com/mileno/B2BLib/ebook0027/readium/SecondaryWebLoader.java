/*
 * Sends URL loads requested through the reader bridge to the activity's hidden WebView, the same
 * view JsEvalTask runs scripts in.
 */
package com.mileno.B2BLib.ebook0027.readium;

import com.mileno.B2BLib.ebook0027.readium.model.ReaderBridge;

class SecondaryWebLoader implements ReaderBridge.ReaderBridgeListener {
    final EpubWebViewActivity activity;

    SecondaryWebLoader(EpubWebViewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void loadUrl(final String url) {
        activity.hiddenWebView.loadUrl(url);
    }
}
