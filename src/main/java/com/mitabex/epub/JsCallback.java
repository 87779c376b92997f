/*
 * Declares the two callbacks that page script may call through a JavaScript interface.
 */
package com.mitabex.epub;

import android.webkit.JavascriptInterface;

interface JsCallback {
    @JavascriptInterface void onCallback(String element);
    @JavascriptInterface void onCheckScript(boolean tryRemote, long callbackId);
}
