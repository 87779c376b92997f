/*
 * Each time the WebView finishes loading a page, this posts message 0 to the popup's handler,
 * which then runs the script that measures the rendered note.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for handling notereference (popup) page.
 * <p/>
 */
class NoteRefPageClient extends WebViewClient {

    final NoteRefPopup popup;

    NoteRefPageClient(NoteRefPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        popup.handler.sendEmptyMessage(0);
    }
}
