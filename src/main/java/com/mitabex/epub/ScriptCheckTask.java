/*
 * After a delay, asks a page web view to report through the namo_bridge object whether window.namo
 * exists, together with its checksum. Nothing is sent if the view was destroyed, has already
 * loaded, or has moved to another URL.
 */
package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.os.Build;

class ScriptCheckTask implements Runnable {
    final PageWebView.ViewClient owner;
    final String checkedUrl;

    ScriptCheckTask(PageWebView.ViewClient owner, String checkedUrl)
    {
        this.owner = owner;
        this.checkedUrl = checkedUrl;
    }

    @SuppressLint( "NewApi" )
    @Override
    public void run() {
        if (owner.pageView.destroyed || owner.pageView.loaded) {
            return;
        }

        String url = checkedUrl;
        if (url != null && url.equals(owner.pageView.url)) {
            // !! turns window.namo into a boolean.
            String script = "window[\"namo_bridge\"].onCheckScript(!!window.namo," + owner.pageView.checksum + ")";
            // On API 19 and above evaluateJavascript runs the call; older versions run it as a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= 19) {
                owner.pageView.evaluateJavascript(script, null);
            } else {
                owner.pageView.loadUrl("javascript:" + script);
            }
        }
    }
}
