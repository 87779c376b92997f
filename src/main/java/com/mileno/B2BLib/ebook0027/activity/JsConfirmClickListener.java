/*
 * Dialog button handler that answers a JavaScript dialog from the WebView by confirming its
 * JsResult, so the page's waiting script gets a positive answer.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {

    final MyLibraryWebChromeClient chromeClient;
    final JsResult result;

    JsConfirmClickListener(MyLibraryWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
