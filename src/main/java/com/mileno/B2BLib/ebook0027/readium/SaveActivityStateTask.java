/*
 * Runnable that opens the book in the activity's second reader controller: it serialises the
 * static contentPackageCopy to JSON and passes it with the viewer settings and openPageRequest2 to
 * openBook. contentPackageCopy must be set before it runs.
 */
package com.mileno.B2BLib.ebook0027.readium;

import com.mileno.B2BLib.ebook0027.readium.model.ReaderBridge;

import org.json.JSONObject;

class SaveActivityStateTask implements Runnable {
    final EpubWebViewActivity.Webview2JsBridge activityHolder;

    SaveActivityStateTask(EpubWebViewActivity.Webview2JsBridge activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void run() {
        ReaderBridge readerBridge = this.activityHolder.activity.readerController2;
        JSONObject packageJson = EpubWebViewActivity.contentPackageCopy.toJSON();
        EpubWebViewActivity activity = this.activityHolder.activity;
        readerBridge.openBook(packageJson, activity.viewerSettings, activity.openPageRequest2);
    }
}
