/*
 * Runnable that releases the EPUB viewer's orientation lock. It does so only when
 * AppUtils.isApiSupported accepts the device and the lock-viewer setting is off.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.Context;

import com.mileno.B2BLib.ebook0027.utils.AppUtils;

class EpubLoadRunnable implements Runnable {

    final EpubViewerActivity activity;

    EpubLoadRunnable(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // unlock orientation
        if (AppUtils.isApiSupported((Context) activity)) {
            if (!activity.dataComponent.isSettingUseLockViewer()) {
                AppUtils.unlockOrientation(activity);
            }
        }
    }
}
