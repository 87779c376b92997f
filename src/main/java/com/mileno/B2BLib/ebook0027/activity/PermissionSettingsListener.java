/*
 * Dialog button handler for the preview screen. It opens the system's app-details settings page
 * for this package, where permissions can be changed, and then finishes the preview activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class PermissionSettingsListener implements DialogInterface.OnClickListener {

    final PreviewActivity activity;

    PermissionSettingsListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The "package:" URI plus the package name selects this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri
                .parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        activity.finish();
    }
}
