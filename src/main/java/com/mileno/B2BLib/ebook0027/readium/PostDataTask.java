/*
 * Sends the content package, the current viewer settings and a stored bookmark location to the
 * main reader controller when run. The package is serialized to JSON at run time, not when the
 * task is built.
 */
package com.mileno.B2BLib.ebook0027.readium;

import com.mileno.B2BLib.ebook0027.readium.model.BookmarkLocation;

class PostDataTask implements Runnable {
    final EpubWebViewActivity activity;
    final BookmarkLocation pageData;

    PostDataTask(EpubWebViewActivity activity, BookmarkLocation pageData) {
        this.activity = activity;
        this.pageData = pageData;
    }

    @Override
    public void run() {
        activity.readerController.postPageData(EpubWebViewActivity.contentPackage.toJSON(), activity.viewerSettings, pageData);
    }
}
