/*
 * Puts the menu layer into its information state: title, page info and view-mode panel are shown,
 * and the control buttons, seek bar and TTS button are hidden. currentPage, set by
 * TtsLayoutRunnable, picks which bar is hidden: the TTS bar for 1, the default bar for any other
 * value.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class MenuShowRunnable implements Runnable
{
    MenuShowRunnable(Menu_Layer_FrameLayout owner)
    {
        this.layout = owner;
    }

    final Menu_Layer_FrameLayout layout;


    @Override
    public void run()
    {

        layout.titleView.setVisibility(View.VISIBLE);
        layout.bottomPageInfoLayout.setVisibility(View.VISIBLE);
        layout.closeButton.setVisibility(View.GONE);
        layout.tocButton.setVisibility(View.GONE);
        layout.settingButton.setVisibility(View.GONE);
        layout.bookmarkLayout.setVisibility(View.GONE);
        layout.viewModeLayout.setVisibility(View.VISIBLE);
        layout.seekBar.setVisibility(View.GONE);
        layout.ttsServiceButton.setVisibility(View.GONE);
        if (layout.currentPage == 1)
        {
            layout.bottomTtsLayout.setVisibility(View.GONE);
        }
        else
        {
            layout.bottomDefaultLayout.setVisibility(View.GONE);
        }
    }
}
