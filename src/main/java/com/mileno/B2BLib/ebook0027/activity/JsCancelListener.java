/*
 * Answers a page's JavaScript confirm dialog negatively: pressing cancel calls result.cancel(), so
 * the page's confirm() call returns false.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancel of a page's JavaScript confirm: the page gets false.
 */
class JsCancelListener implements DialogInterface.OnClickListener {
    final MyLibraryWebChromeClient chromeClient;
    final JsResult result;

    JsCancelListener(MyLibraryWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The JsResult must be answered, or the page stays blocked waiting.
        result.cancel();
    }
}
