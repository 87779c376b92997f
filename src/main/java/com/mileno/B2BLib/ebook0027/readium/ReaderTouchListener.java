/*
 * Forwards every touch on the attached view to the activity's gesture detector, and reports the
 * event consumed only when the detector does.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.view.MotionEvent;
import android.view.View;

class ReaderTouchListener implements View.OnTouchListener {
    final EpubWebViewActivity activity;

    ReaderTouchListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);


    }
}
