/*
 * Click handler that asks EpubWebViewActivity to show its TTS speed dialog; the choice made there
 * is handled by the activity.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class TtsSpeedClickListener implements View.OnClickListener
{
    TtsSpeedClickListener(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }

    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;


    @Override
    public void onClick(View v)
    {
        activity.showTtsSpeedDialog();
    }
}
