/*
 * Handles a logo tap. It clears the current WebView's cache and drawing cache, then opens the web
 * view screen at the "main2" index, which is also the default index.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class LogoClickListener implements View.OnClickListener {

    final MainWebViewActivity activity;

    LogoClickListener(MainWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {

        activity.webView.clearCache(true);
        activity.webView.destroyDrawingCache();
        ActivityNavigator.openWebView(activity, "main2", null);
    }

}
