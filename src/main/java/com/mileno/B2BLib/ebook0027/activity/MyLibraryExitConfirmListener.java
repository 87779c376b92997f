/*
 * Confirm handler that resets the static reuse and mobile-network flags, opens the library screen
 * with argument 1 and finishes this activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class MyLibraryExitConfirmListener implements DialogInterface.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryExitConfirmListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The static flags are reset before the new screen starts.
        MyLibraryActivity.reuseExistingBook = false;
        MyLibraryActivity.mobileNetworkAllowed = false;
        ActivityNavigator.openMyLibrary(this.activity, 1);
        this.activity.finish();
    }
}
