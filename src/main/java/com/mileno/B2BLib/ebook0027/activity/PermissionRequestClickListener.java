/*
 * View click handler for MainWebViewActivity that opens the my-library screen through
 * ActivityNavigator with the argument 1, the same call the splash and preview screens make.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class PermissionRequestClickListener implements android.view.View.OnClickListener {

    final MainWebViewActivity activity;

    PermissionRequestClickListener(MainWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openMyLibrary(activity, 1);
    }
}
