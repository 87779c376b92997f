/*
 * Click handler that forwards a tap on its view to EpubWebViewActivity.showContentDialog, holding
 * the menu layout and the activity it was built with.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class ContentClickListener implements View.OnClickListener
{
    ContentClickListener(Menu_Layer_FrameLayout owner, EpubWebViewActivity target)
    {
        this.layout = owner;
        this.activity = target;
    }

    final Menu_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;


    @Override
    public void onClick(View v)
    {
        activity.showContentDialog();
    }
}
