/*
 * Click handler for the login status control. When the session is not in device mode, it switches
 * device mode on and clears the session; otherwise it shows dialog 10 on the main activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class LoginCheckClickListener implements View.OnClickListener
{
    LoginCheckClickListener(MainWebViewActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    private final MainWebViewActivity mainActivity;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        if (!this.mainActivity.userSession.isDeviceMode())
        {
            this.mainActivity.userSession.setDeviceMode(true);
            ActivityNavigator.clearSession(this.mainActivity);
        }
        else
        {
            this.mainActivity.showDialog(10);
        }
    }
}
