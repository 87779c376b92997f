/*
 * Receives the value returned by a WebView script evaluation and only logs it under the owning
 * client's log tag.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.util.Log;
import android.webkit.ValueCallback;

class EvalResultCallback implements ValueCallback<String> {
    final JsEvalTask task;

    EvalResultCallback(JsEvalTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(String value) {
        Log.d(task.owner.logTag, "WebView evaluateJavascript RETURN: " + value);
    }
}
