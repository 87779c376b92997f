/*
 * Receives the string returned by a script evaluated in the web view. It passes the string to
 * onCallback and drops null or empty results.
 */
package com.mitabex.epub;

import android.text.TextUtils;
import android.webkit.ValueCallback;

class ScriptResultCallback implements ValueCallback<String> {
    final PageWebView webView;

    ScriptResultCallback(PageWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            webView.onCallback(value);
        }
    }
}
