/*
 * Switches the menu layer into its button state, the reverse of MenuShowRunnable. The title, page
 * info and view-mode panel are hidden, and the close, contents, settings and bookmark controls are
 * shown. Which bottom bar appears depends on layout.currentPage, which TtsLayoutRunnable sets to 1
 * for the TTS bar and 0 for the default bar.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class MenuHideRunnable implements Runnable
{
    MenuHideRunnable(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }


    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;

    @Override
    public void run()
    {
        layout.titleView.setVisibility(View.GONE);
        layout.bottomPageInfoLayout.setVisibility(View.GONE);
        layout.closeButton.setVisibility(View.VISIBLE);
        layout.tocButton.setVisibility(View.VISIBLE);
        layout.settingButton.setVisibility(View.VISIBLE);
        layout.bookmarkLayout.setVisibility(View.VISIBLE);
        layout.viewModeLayout.setVisibility(View.GONE);
        // The seek bar is shown only when it has a range, so a max of zero keeps it hidden.
        if (layout.seekBar.getMax() > 0)
        {
            layout.seekBar.setVisibility(View.VISIBLE);
        }

        // The TTS service button appears only when the activity reports TTS as available.
        if (activity.ttsAvailable)
        {
            layout.ttsServiceButton.setVisibility(View.VISIBLE);
        }

        // In TTS mode the contents button, shown a few lines above, is hidden again.
        if (layout.currentPage == 1)
        {
            layout.tocButton.setVisibility(View.GONE);
            layout.bottomTtsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            layout.bottomDefaultLayout.setVisibility(View.VISIBLE);
        }
        // After the visibility changes, child 0 is raised above its siblings and redrawn.
        layout.bringChildToFront(layout.getChildAt(0));
        layout.getChildAt(0).invalidate();



    }
}
