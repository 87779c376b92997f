/*
 * Starts speaking the current segment and swaps the clicked view for the pause button, the inverse
 * of TtsPauseClickListener.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class TtsSpeakClickListener implements View.OnClickListener
{
    TtsSpeakClickListener(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }

    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;

    @Override
    public void onClick(View v)
    {
        activity.speakCurrentSegment();
        // Hidden with INVISIBLE, matching the pause handler, so the button keeps its space and the
        // bar does not shift.
        v.setVisibility(View.INVISIBLE);
        layout.ttsPauseButton.setVisibility(View.VISIBLE);
    }
}
