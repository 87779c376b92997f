/*
 * Runnable that runs a script in the activity's reader WebView and logs it first. On API 19 and
 * later it uses evaluateJavascript, with JsResultLogger logging the result; on older versions it
 * falls back to a javascript: URL through loadUrl, which returns no result.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.os.Build;
import android.util.Log;

class JsEvaluateTask implements Runnable {
    final EpubWebViewActivity.ReaderWebViewClient webHolder;
    final String script;

    JsEvaluateTask(EpubWebViewActivity.ReaderWebViewClient webHolder, String script) {
        this.webHolder = webHolder;
        this.script = script;
    }

    @Override
    public void run() {
        Log.d("webview", "WebView evaluateJavascript: " + this.script);
        if(Build.VERSION.SDK_INT >= 19) {
            Log.d("webview", "WebView evaluateJavascript KitKat+ API");
            this.webHolder.activity.webView.evaluateJavascript(this.script, new JsResultLogger(this));
        } else {
            Log.d("webview", "WebView loadUrl() API");
            // Wrapping the script in a function lets a script containing return statements run;
            // exec itself is declared with var in the page's global scope.
            this.webHolder.activity.webView.loadUrl("javascript:var exec = function(){\n" + this.script + "\n}; exec();");
        }

    }
}
