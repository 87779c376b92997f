package com.mileno.B2BLib.ebook0027.activity;

import android.content.IntentSender;

import com.google.android.play.core.tasks.OnSuccessListener;

class UpdateSuccessListener implements OnSuccessListener<c.b.a.b.a.a.a_2> {

    final SplashActivity activity;
    final c.b.a.b.a.a.b_2 appUpdateManager;

    UpdateSuccessListener(SplashActivity activity, c.b.a.b.a.a.b_2 appUpdateManager) {
        this.activity = activity;
        this.appUpdateManager = appUpdateManager;
    }

    @Override
    public void onSuccess(c.b.a.b.a.a.a_2 appUpdateInfo) {
        // Only values 1, 2 and 3 lead anywhere. Any other value leaves the splash screen where it
        // is.
        if (appUpdateInfo.m() == 2 || appUpdateInfo.m() == 3) {
            try {
                // 12 must match the request code checked in SplashActivity.onActivityResult.
                appUpdateManager.a(appUpdateInfo, 1, activity, 12);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                activity.crashlytics.a(e);
                // If the update flow cannot start, startup continues without it.
                activity.proceedToNext();
            }
        } else if (appUpdateInfo.m() == 1) {
            activity.proceedToNext();
        }
    }
}
