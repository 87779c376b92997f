/*
 * Pauses text-to-speech through the activity and swaps the clicked pause button for the resume
 * button.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class TtsPauseClickListener implements View.OnClickListener
{
    TtsPauseClickListener(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }

    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;


    @Override
    public void onClick(View v)
    {
        activity.pauseTts();
        // INVISIBLE rather than GONE keeps the button's space in the layout, so neighbouring
        // controls do not move.
        v.setVisibility(View.INVISIBLE);
        layout.ttsResumeButton.setVisibility(View.VISIBLE);
    }
}
