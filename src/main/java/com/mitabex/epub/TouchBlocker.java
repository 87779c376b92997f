/*
 * Consumes move events while the controller reports the current view as not busy, so the touched
 * view's own handling never gets them; other actions, and moves while busy, pass through.
 */
package com.mitabex.epub;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {
    final PageWebView webView;
    final EpubController reader;

    TouchBlocker(PageWebView webView, EpubController reader) {
        this.webView = webView;
        this.reader = reader;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !reader.isCurrentViewBusy() && event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
