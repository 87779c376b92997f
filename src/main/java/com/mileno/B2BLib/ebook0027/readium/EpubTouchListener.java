/*
 * Touch listener that forwards every event to the activity's secondGestureDetector and returns its
 * result, so the event counts as consumed only when that detector handles it.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.view.MotionEvent;
import android.view.View;

class EpubTouchListener implements View.OnTouchListener {
    final EpubWebViewActivity activity;

    EpubTouchListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.activity.secondGestureDetector.onTouchEvent(event);
    }
}
