/*
 * Passes a click on the undo button to the fragment's callback when the activity supplied one;
 * otherwise the click does nothing.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.view.View;

/**
 * OnClickListener for page slider's undo button.
 * <p/>
 */
class UndoPageListener implements View.OnClickListener {

    final PageSliderFragment fragment;

    UndoPageListener(PageSliderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onUndo();
        }
    }

}
