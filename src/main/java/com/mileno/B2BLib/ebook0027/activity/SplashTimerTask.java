/*
 * Timer job for the splash screen that starts the update check; if starting it throws, startup
 * continues straight to proceedToNext.
 */
package com.mileno.B2BLib.ebook0027.activity;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {

    final SplashActivity activity;

    SplashTimerTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.checkAppUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            activity.proceedToNext();
        }
    }
}
