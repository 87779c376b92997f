/*
 * Runs a JavaScript snippet in the activity's hidden WebView and logs it first, choosing the
 * evaluation API by Android version; as a Runnable it executes on whatever thread it is posted to.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.os.Build;
import android.util.Log;

class JsEvalTask implements Runnable {
    final String script;
    final EpubWebViewActivity.ReaderWebViewClient2 owner;

    JsEvalTask(EpubWebViewActivity.ReaderWebViewClient2 owner, String script) {
        this.owner = owner;
        this.script = script;
    }

    @Override
    public void run() {

        Log.d(owner.logTag, "WebView evaluateJavascript: " + script);

        // evaluateJavascript exists from API 19 on, and its result goes to EvalResultCallback,
        // which only logs it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(owner.logTag, "WebView evaluateJavascript KitKat+ API");
            owner.activity.hiddenWebView.evaluateJavascript(script, new EvalResultCallback(this));

        } else {
            Log.d(owner.logTag, "WebView loadUrl() API");
            // Older versions get a javascript: URL instead; wrapping the script in a function lets
            // it contain return statements and keeps its var declarations local, but no result
            // comes back.
            owner.activity.hiddenWebView.loadUrl("javascript:var exec = function(){\n" + script + "\n}; exec();");
        }
    }
}
