/*
 * Chrome client for the library WebView that turns page alert and confirm calls into native
 * dialogs and shows page load progress in the activity's progress bar.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MyLibraryWebChromeClient extends WebChromeClient {
    private final MyLibraryActivity activity;

    MyLibraryWebChromeClient(MyLibraryActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true tells the WebView that this client owns the dialog, so the JsResult must be
     * confirmed or cancelled on every path.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (!this.activity.isFinishing()) {
            // Not cancelable, so the OK button (the platform OK label) is the only way
            // to close it.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("\uc54c\ub9bc")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // A finishing activity gets no dialog; cancelling the result keeps the page script
            // from waiting on it.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (!this.activity.isFinishing()) {
            // OK confirms the result; the cancel button and a back-key cancel both cancel it.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("\ud655\uc778")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
                    .setNegativeButton(android.R.string.cancel, new JsCancelListener(this, result))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The bar is shown on every update and hidden once loading reaches 100.
        this.activity.progressBar.setVisibility(View.VISIBLE);
        if (progress >= 100) {
            this.activity.progressBar.setVisibility(View.GONE);
        } else {
            this.activity.progressBar.setProgress(progress);
        }
    }
}
