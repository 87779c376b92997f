/*
 * Handles the web page's load report on the UI thread. It marks the page view loaded, reports the
 * page count to the PagesListener and then calls the LoadListener.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONObject;

class LoadedRunnable implements Runnable {
    final PageView.WebCallback bridge;
    final JSONObject result;

    LoadedRunnable(PageView.WebCallback bridge, JSONObject result) {
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public void run() {
        // The loaded check drops repeated reports after the first accepted one; updateLayout
        // clears the flag for each new layout.
        if (bridge.pageView.destroyed || bridge.pageView.loaded) {
            return;
        }
        // optInt yields 0 when the key is missing or not numeric.
        int pageCount = result.optInt("pageCount");
        if (bridge.pageView.item.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
            // A reflowable page that reports zero pages is reloaded; loaded stays false, so the
            // next report is accepted.
            if (pageCount == 0) {
                bridge.pageView.webView.reload();
            } else {
                bridge.pageView.loaded = true;
                if (bridge.pageView.pagesListener != null) {
                    bridge.pageView.pagesListener.onPagesCounted(bridge.pageView, pageCount);
                }
                if (bridge.pageView.loadListener != null) {
                    bridge.pageView.loadListener.onLoad(bridge.pageView);
                }
            }
        } else {
            // Non-reflowable items always count as a single page.
            bridge.pageView.loaded = true;
            if (bridge.pageView.pagesListener != null) {
                bridge.pageView.pagesListener.onPagesCounted(bridge.pageView, 1);
            }
            if (bridge.pageView.loadListener != null) {
                bridge.pageView.loadListener.onLoad(bridge.pageView);
            }
        }
    }
}
