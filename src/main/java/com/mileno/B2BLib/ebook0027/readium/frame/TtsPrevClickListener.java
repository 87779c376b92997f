/*
 * Moves text-to-speech back one segment through EpubWebViewActivity.prevTtsSegment, then adjusts
 * the pause and resume buttons.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class TtsPrevClickListener implements View.OnClickListener
{
    TtsPrevClickListener(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }

    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;


    @Override
    public void onClick(View v)
    {
        activity.prevTtsSegment();
        // As with the next handler, a showing resume button is swapped for pause after the jump;
        // otherwise nothing changes.
        if (layout.ttsResumeButton.getVisibility() == View.VISIBLE)
        {
            layout.ttsPauseButton.setVisibility(View.VISIBLE);
            layout.ttsResumeButton.setVisibility(View.INVISIBLE);
        }
    }
}
