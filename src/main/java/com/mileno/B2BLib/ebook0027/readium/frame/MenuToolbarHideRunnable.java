/*
 * When the TTS pause button is visible, swaps it for the resume button. Otherwise it does nothing,
 * so running it twice leaves the same state.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class MenuToolbarHideRunnable implements Runnable
{
    MenuToolbarHideRunnable(Menu_Layer_FrameLayout owner)
    {
        this.layout = owner;
    }

    final Menu_Layer_FrameLayout layout;

    @Override
    public void run()
    {
        if (layout.ttsPauseButton.getVisibility() == View.VISIBLE)
        {
            layout.ttsPauseButton.setVisibility(View.INVISIBLE);
            layout.ttsResumeButton.setVisibility(View.VISIBLE);
        }

    }
}
