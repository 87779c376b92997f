/*
 * Refreshes the current page through the reader controller when run, on whatever thread the task
 * is posted to.
 */
package com.mileno.B2BLib.ebook0027.readium;

class PageRefreshTask implements Runnable {
    final EpubWebViewActivity activity;

    PageRefreshTask(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.readerController.refreshPage();
    }
}
