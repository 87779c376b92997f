/*
 * Finishes a web view's load once the page reports that it is ready. It logs the load time and
 * asks the script to run finishLoad.
 */
package com.mitabex.epub;

import android.util.Log;

import common.core.util.Analytics;

import org.json.JSONObject;

class LoadCheckTask implements Runnable {
    final PageWebView webView;
    final boolean ready;
    final long checksum;

    LoadCheckTask(PageWebView webView, boolean ready, long checksum) {
        this.webView = webView;
        this.ready = ready;
        this.checksum = checksum;
    }

    @Override
    public void run() {
        // Acts only on a live view that has not finished loading. It also ignores reports that are
        // not ready or whose checksum no longer matches the view's.
        if (!webView.destroyed && !webView.loaded && ready && checksum == webView.checksum) {
            // loadStartTime held the start timestamp and now becomes the elapsed time: a start of
            // 1000 and a current time of 1350 give 350 ms.
            webView.loadStartTime = System.currentTimeMillis() - webView.loadStartTime;
            Analytics.log(PageWebView.TAG, webView.logPrefix("").append("loadingTime = ").append(webView.loadStartTime).append("ms").toString());
            try {
                JSONObject data = new JSONObject();
                data.put("functionName", "finishLoad");
                webView.evaluateFunction(data, true, false);
            } catch (Exception e) {
                Log.i("songi", "onCheckScript" +e.getMessage());
            }
        }
    }
}
