/*
 * Dialog button listener that finishes the main web view activity. The which argument is not
 * checked, so any button it is attached to closes the activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

class MainFinishListener implements DialogInterface.OnClickListener
{
    MainFinishListener(MainWebViewActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    private final MainWebViewActivity mainActivity;

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.mainActivity.finish();
    }
}
