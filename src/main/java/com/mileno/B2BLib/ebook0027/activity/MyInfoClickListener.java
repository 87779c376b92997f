/*
 * Opens the library screen with argument 0, the same call the web page's gotoMylibrary link makes.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class MyInfoClickListener implements View.OnClickListener {

    final MainWebViewActivity activity;

    MyInfoClickListener(MainWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {

        ActivityNavigator.openMyLibrary(activity, 0);

    }
}
