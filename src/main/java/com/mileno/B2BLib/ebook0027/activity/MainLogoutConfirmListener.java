/*
 * Logout confirmation handler: in service mode it asks the server to revoke the device and
 * delivers the reply to the main activity's handler; otherwise it only clears the local session.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;

class MainLogoutConfirmListener implements DialogInterface.OnClickListener
{
    MainLogoutConfirmListener(MainWebViewActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    private final MainWebViewActivity mainActivity;

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which)
    {
        if (this.mainActivity.userSession.isServiceMode())
        {
            EbookApiClient client = new EbookApiClient(this.mainActivity);
            // The session is not cleared on this path; what happens next depends on the reply
            // posted to the handler.
            client.revokeDevice(this.mainActivity.handler);
        }
        else
            ActivityNavigator.clearSession(this.mainActivity);
    }
}
