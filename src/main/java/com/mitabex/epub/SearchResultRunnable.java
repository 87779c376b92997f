/*
 * Delivers search results from the web view to the page view's SearchListener on the UI thread,
 * together with the item being shown.
 */
package com.mitabex.epub;

import org.json.JSONObject;

class SearchResultRunnable implements Runnable {
    final PageView.WebCallback bridge;
    final JSONObject result;

    SearchResultRunnable(PageView.WebCallback bridge, JSONObject result) {
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public void run() {
        if (bridge.pageView.destroyed) {
            return;
        }
        if (bridge.pageView.searchListener != null) {
            // optJSONArray gives null when results is absent or is not an array.
            bridge.pageView.searchListener.onSearched(
                    bridge.pageView,
                    bridge.pageView.item,
                    result.optJSONArray("results"));
        }
    }
}
