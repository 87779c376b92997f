/*
 * Moves a fragment-page result from the web view's callback thread onto the UI thread and hands it
 * to the page view's PagesListener.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONObject;

class FragmentPagesRunnable implements Runnable {
    final PageView.WebCallback bridge;
    final JSONObject result;

    FragmentPagesRunnable(PageView.WebCallback bridge, JSONObject result) {
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public void run() {
        if (bridge.pageView.destroyed) {
            return;
        }
        // Only reflowable items are forwarded here, because PageView.handleResult builds and
        // delivers pre-paginated results itself.
        if (bridge.pageView.item.getRenditionLayout() == RenditionLayout.REFLOWABLE && bridge.pageView.pagesListener != null) {
            bridge.pageView.pagesListener.onPagesCalculated(bridge.pageView, result);
        }
    }
}
