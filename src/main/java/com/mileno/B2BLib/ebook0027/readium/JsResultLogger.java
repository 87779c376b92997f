/*
 * Callback for evaluateJavascript that writes the script's result, as the JSON-encoded string
 * WebView passes in, to the debug log.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.util.Log;
import android.webkit.ValueCallback;

class JsResultLogger implements ValueCallback<String> {
    final JsEvaluateTask evaluator;

    JsResultLogger(JsEvaluateTask evaluator) {
        this.evaluator = evaluator;
    }

    @Override
    public void onReceiveValue(String s) {
        Log.d("webview", "WebView evaluateJavascript RETURN: " + s);
    }
}
