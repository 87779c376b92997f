/*
 * Receives the update info for SplashActivity and either starts an immediate update flow or lets
 * startup continue with proceedToNext.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

class UpdateSuccessListener implements OnSuccessListener<AppUpdateInfo> {

    final SplashActivity activity;
    final AppUpdateManager appUpdateManager;

    UpdateSuccessListener(SplashActivity activity, AppUpdateManager appUpdateManager) {
        this.activity = activity;
        this.appUpdateManager = appUpdateManager;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        // An available update, or one already in progress, starts the update flow. Any other
        // value continues startup.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                // IMMEDIATE runs the full-screen update that blocks the app; request code 12 is
                // what SplashActivity.onActivityResult checks to resume startup after the flow
                // returns.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 12);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                activity.crashlytics.recordException(e);
                activity.proceedToNext();
            }
        } else {
            activity.proceedToNext();
        }
    }
}
