/*
 * Stores the page count a web view reports on its reader and then restores the reading position,
 * but only for a live reader and its active view.
 */
package com.mitabex.epub;

import org.json.JSONObject;

class PageCountTask implements Runnable {
    final JSONObject info;
    final ReaderView.WebEventListener owner;

    PageCountTask(ReaderView.WebEventListener owner, JSONObject info)
    {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        if (owner.readerView.destroyed) {
            return;
        }
        if (owner.readerView.isActiveView(owner.view)) {
            // A missing pageCount reads as 0.
            int pageCount = info.optInt("pageCount");
            owner.readerView.pageCount = pageCount;
            owner.readerView.restorePosition(owner.view);
        }
    }
}
