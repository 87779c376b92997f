/*
 * Exit handler: on API 21 and above, finishAndRemoveTask also removes the task from the recents
 * list; older versions only finish the activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;
import android.os.Build;

class MyLibraryExitListener implements DialogInterface.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryExitListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= 21) {
            this.activity.finishAndRemoveTask();
        } else {
            this.activity.finish();
        }
    }
}
