/*
 * Routes results posted to MainWebViewActivity's handler. Codes 100 and 701 reload the web page,
 * and code 700 clears the session. Any other code is shown as the dialog with that id.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class MainWebViewHandler extends Handler {

    final MainWebViewActivity activity;

    MainWebViewHandler(MainWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                activity.loadWebPage(true);
                break;
            case 701:
                activity.loadWebPage(true);
                break;
            case 700:

                ActivityNavigator.clearSession(activity);
                break;
            default:

                // The error text is chosen in MainWebViewActivity.onCreateDialog. Codes it does
                // not list show the unknown-error message.
                activity.showDialog(msg.what);
                break;
        }
    }

}
