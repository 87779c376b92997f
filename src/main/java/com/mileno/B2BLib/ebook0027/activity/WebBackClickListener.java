/*
 * Back button for MainWebViewActivity's WebView: it steps back one page in the history and does
 * nothing when there is no earlier page.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class WebBackClickListener implements android.view.View.OnClickListener {

    final MainWebViewActivity activity;

    WebBackClickListener(MainWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}
