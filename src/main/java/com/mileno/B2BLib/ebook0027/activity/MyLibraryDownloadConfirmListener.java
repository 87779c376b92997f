/*
 * Dialog confirm handler: for a logged-in user the device is revoked through the API client, and
 * the activity's message handler receives the outcome; otherwise the session is cleared directly.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;

class MyLibraryDownloadConfirmListener implements DialogInterface.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryDownloadConfirmListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.settings.isLoggedIn()) {
            new EbookApiClient(this.activity).revokeDevice(this.activity.messageHandler);
        } else {
            ActivityNavigator.clearSession(this.activity);
        }
    }
}
