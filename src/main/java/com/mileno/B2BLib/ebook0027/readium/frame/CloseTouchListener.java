/*
 * Touch handler for the contents layer's close button. It sends a press to the activity's back
 * handling as soon as the finger goes down, without waiting for a click.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.MotionEvent;
import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class CloseTouchListener implements View.OnTouchListener {
    final Toc_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;

    CloseTouchListener(Toc_Layer_FrameLayout layout, EpubWebViewActivity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0)      //ACTION_DOWN
            this.activity.onBackPressed();
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs. The back call fires once per press, on the down event only.
        return false;
    }
}
