/*
 * Sends the copied content package, the viewer settings and the second open-page request to the
 * second reader controller, mirroring PostDataTask.
 */
package com.mileno.B2BLib.ebook0027.readium;

class SyncStateTask implements Runnable {
    final EpubWebViewActivity activity;

    SyncStateTask(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.readerController2.postPageData(EpubWebViewActivity.contentPackageCopy.toJSON(), activity.viewerSettings, activity.openPageRequest2);
    }
}
