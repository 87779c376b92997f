/*
 * Click handler for the preview screen. Only the accept button is acted on.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

class PreviewClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    PreviewClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (v == activity.acceptButton) {
            // On Android 6.0 and later, storage permissions are requested when either read or
            // write is not granted. If both are granted, or on older versions, the click does
            // nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (activity.readPermissionState != PackageManager.PERMISSION_GRANTED
                        || activity.writePermissionState != PackageManager.PERMISSION_GRANTED) {

                    activity.requestStoragePermissions();
                }
            }
        }
    }
}
