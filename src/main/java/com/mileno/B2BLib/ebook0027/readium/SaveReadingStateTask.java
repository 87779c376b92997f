/*
 * Runnable that opens the book in the primary reader controller, serialising the static
 * contentPackage (not the copy used with readerController2) and passing it with the viewer
 * settings and openPageRequest to openBook.
 */
package com.mileno.B2BLib.ebook0027.readium;

import com.mileno.B2BLib.ebook0027.readium.model.ReaderBridge;

import org.json.JSONObject;

class SaveReadingStateTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    SaveReadingStateTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        ReaderBridge readerBridge = this.viewerHolder.activity.readerController;
        JSONObject packageJson = EpubWebViewActivity.contentPackage.toJSON();
        EpubWebViewActivity activity = this.viewerHolder.activity;
        readerBridge.openBook(packageJson, activity.viewerSettings, activity.openPageRequest);
    }
}
