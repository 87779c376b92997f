/*
 * Applies a page jump reported by the search script, reading the page list from the nested
 * "pages"."nav_search" array. Reflowable content turns to the first listed page, passed through
 * roundToEven, or to page 1 for an empty list, and updates reading progress. Fixed-layout content
 * goes to page 1. The task does nothing for a destroyed reader or an inactive view.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

class SearchPageJumpTask implements Runnable {
    final JSONObject data;
    final ReaderView.WebEventListener handle;

    SearchPageJumpTask(ReaderView.WebEventListener handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.readerView.destroyed || !handle.readerView.isActiveView(handle.view)) {
            return;
        }

        JSONArray pages = data.optJSONObject("pages").optJSONArray("nav_search");

        int offset;

        // When nav_search is missing neither branch runs, so even a fixed-layout view is not reset
        // to page 1.
        if (pages != null) {
            if (handle.view.getPage().getRenditionLayout() == RenditionLayout.REFLOWABLE) {
                if (pages != null) {
                    if (pages.length() == 0) {
                        offset = 1;
                    } else {
                        offset = PageCalculator.roundToEven(pages.optInt(0), handle.readerView.currentSpread.isTwoPage());
                    }

                    // Progress is the offset over the reader's page count; for example, offset 10
                    // of 200 pages gives 0.05.
                    handle.readerView.readerState.progress = (float) offset / (float) handle.readerView.pageCount;

                    // When both sides of a spread are present, the leading view (left for LTR,
                    // right for RTL) gets offset and the other gets offset + 1.
                    if (handle.readerView.currentSpread.left != null && handle.readerView.currentSpread.right != null) {
                        switch (handle.readerView.readerState.progressionDirection) {
                            case LTR:
                                handle.view.changePage(handle.view == handle.readerView.leftWebView ? offset : offset + 1);
                                break;
                            case RTL:
                                handle.view.changePage(handle.view == handle.readerView.rightWebView ? offset : offset + 1);
                                break;
                            default:
                                break;
                        }
                    } else {
                        handle.view.changePage(offset);
                    }
                }
            } else {
                handle.view.changePage(1);
            }
        }
    }
}
