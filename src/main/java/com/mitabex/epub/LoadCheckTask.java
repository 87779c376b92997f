package com.mitabex.epub;

import android.util.Log;

import core.common.util.ErrorLogger;

import org.json.JSONObject;

class LoadCheckTask implements Runnable {
    final PageView webView;
    final boolean ready;
    final long checksum;

    LoadCheckTask(PageView webView, boolean ready, long checksum) {
        this.webView = webView;
        this.ready = ready;
        this.checksum = checksum;
    }

    @Override
    public void run() {
        if (!webView.destroyed && !webView.loaded && ready && checksum == webView.checksum) {
            webView.loadStartTime = System.currentTimeMillis() - webView.loadStartTime;
            ErrorLogger.log(PageView.TAG, webView.logPrefix("").append("loadingTime = ").append(webView.loadStartTime).append("ms").toString());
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
