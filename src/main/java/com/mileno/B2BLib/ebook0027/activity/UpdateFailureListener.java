/*
 * Handler for a failed update-info request: logs the exception, records it with the activity's
 * crashlytics and continues startup through proceedToNext without the update check.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.google.android.play.core.tasks.OnFailureListener;

class UpdateFailureListener implements OnFailureListener {

    final SplashActivity activity;

    UpdateFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        activity.crashlytics.recordException(e);
        activity.proceedToNext();
    }
}
