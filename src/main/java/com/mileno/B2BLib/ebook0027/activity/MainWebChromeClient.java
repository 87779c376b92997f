/*
 * Replaces the WebView's JavaScript alert and confirm boxes with native dialogs, and mirrors page
 * load progress on the main activity's progress bar. Both dialog methods return true, which tells
 * the WebView the dialog is handled here, so the page waits until a button listener settles the
 * JsResult.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MainWebChromeClient extends WebChromeClient
{
    MainWebChromeClient(MainWebViewActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    private final MainWebViewActivity mainActivity;

    /**
     * @see WebChromeClient#onJsAlert(WebView, String, String, JsResult)
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // The dialog is not cancelable, so the back key cannot close it while the JsResult is
        // still pending.
        new AlertDialog.Builder(view.getContext()).setTitle("\uC54C\uB9BC").setMessage(message)
                .setPositiveButton(android.R.string.ok, new WebConfirmClickListener(this, result)).setCancelable(false).create()
                .show();
        return true;
    }

    /**
     * @see WebChromeClient#onJsConfirm(WebView, String, String, JsResult)
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
    {
        // Each of the two buttons has its own listener holding the same JsResult, and the dialog
        // cannot be cancelled either.
        new AlertDialog.Builder(view.getContext()).setTitle("\uD655\uC778").setMessage(message)
                .setPositiveButton(android.R.string.ok, new WebConfirmOkListener(this, result))
                .setNegativeButton(android.R.string.cancel, new WebCancelClickListener(this, result)).setCancelable(false).create().show();
        return true;
    }

    /**
     * @see WebChromeClient#onProgressChanged(android.webkit.WebView, int)
     */
    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        // The bar is shown on every update and hidden once progress reaches 100; for example, 40
        // shows it at 40, while 100 hides it without setting the value.
        this.mainActivity.progressBar.setVisibility(View.VISIBLE);

        if (progress >= 100)
            this.mainActivity.progressBar.setVisibility(View.GONE);
        else
            this.mainActivity.progressBar.setProgress(progress);
    }
}
