/*
 * Relays a web view's layout changes to its own listener and, for the current web view only,
 * schedules a load once the new size equals its target bounds.
 */
package com.mitabex.epub;

import android.view.View;

class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    final PageWebView webView;

    LayoutChangeListener2(PageWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        webView.listener.onLayoutChange(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        // The new size comes from the edges: for example, left 0 and right 1080 give a width of
        // 1080, which must equal bounds.width().
        if (webView == PageWebView.current && (right - left) == webView.bounds.width() && (bottom - top) == webView.bounds.height()) {
            webView.scheduleLoad();
        }
    }
}
