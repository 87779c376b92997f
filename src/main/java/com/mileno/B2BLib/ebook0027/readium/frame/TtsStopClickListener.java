/*
 * Click handler that calls EpubWebViewActivity.stopTtsAndReset; this handler changes no views
 * itself.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class TtsStopClickListener implements View.OnClickListener
{
    TtsStopClickListener(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }

    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;


    @Override
    public void onClick(View v)
    {
        activity.stopTtsAndReset();
    }
}
