/*
 * Handles a single tap on the image WebView. If that view is visible, its page is replaced with
 * about:blank and the view is made invisible. The tap is never consumed.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TapHideListener extends GestureDetector.SimpleOnGestureListener {
    final EpubWebViewActivity activity;

    TapHideListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (activity.imageWebView.getVisibility() == View.VISIBLE) {
            activity.imageWebView.loadUrl("about:blank");
            activity.imageWebView.setVisibility(View.INVISIBLE);
        }
        return false;
    }
}
