/*
 * Switches the bottom area between the TTS controls and the default bar, and records the choice in
 * layout.currentPage.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.util.Log;
import android.view.View;

class TtsLayoutRunnable implements Runnable
{
    TtsLayoutRunnable(Menu_Layer_FrameLayout owner, boolean targetVisible)
    {
        this.layout = owner;
        this.visible = targetVisible;
    }

    final Menu_Layer_FrameLayout layout;
    final boolean visible;

    @Override
    public void run()
    {
        if (visible)
        {
            Log.e("test", "visible tts layout");
            layout.bottomTtsLayout.setVisibility(View.VISIBLE);
            layout.bottomDefaultLayout.setVisibility(View.GONE);
            layout.tocButton.setVisibility(View.GONE);
            // currentPage 1 tells MenuHideRunnable and MenuShowRunnable to work with the TTS bar;
            // 0 sends them to the default bar and lets MenuHideRunnable show the contents button.
            layout.currentPage = 1;
        }
        else
        {
            layout.bottomTtsLayout.setVisibility(View.GONE);
            layout.bottomDefaultLayout.setVisibility(View.VISIBLE);
            layout.tocButton.setVisibility(View.VISIBLE);
            layout.currentPage = 0;
        }
    }
}
