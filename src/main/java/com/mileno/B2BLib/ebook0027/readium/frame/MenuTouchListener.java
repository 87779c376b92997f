/*
 * Touch handler for the contents menu button. It hides the contents layer as soon as a finger goes
 * down and only logs any exception.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.MotionEvent;
import android.view.View;

class MenuTouchListener implements View.OnTouchListener {
    final Toc_Layer_FrameLayout layout;

    MenuTouchListener(Toc_Layer_FrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            try {
                this.layout.hideToc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Not consuming the event lets the button's normal touch processing go on after the layer
        // is hidden.
        return false;
    }
}
