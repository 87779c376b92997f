package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the target page from "pages" → "nav_search" in the script data. Otherwise it works like
 * PageJumpTask.
 */
class SearchPageJumpTask implements Runnable {
    final JSONObject data;
    final ReaderView.SpinePageHandle handle;

    SearchPageJumpTask(ReaderView.SpinePageHandle handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.reader.released || !ReaderView.isActiveView(handle.reader, handle.view)) {
            return;
        }

        JSONArray pages = data.optJSONObject("pages").optJSONArray("nav_search");

        int offset;

        // Without a "nav_search" array nothing happens, not even the fixed-layout jump to page 1.
        if (pages != null) {
            if (handle.view.getPage().getLayout() == RenditionLayout.REFLOWABLE) {
                if (pages != null) {
                    if (pages.length() == 0) {
                        offset = 1;
                    } else {
                        offset = PageIndexUtil.computeOffsetForPage(pages.optInt(0), handle.reader.currentSpread.getPageIndex());
                    }

                    // Progress is offset / pageCount. For example, offset 3 of 12 pages gives
                    // 0.25.
                    handle.reader.readerState.progress = (float) offset / (float) handle.reader.pageCount;

                    // In a spread, the view that gets offset rather than offset + 1 depends on the
                    // reading direction.
                    if (handle.reader.currentSpread.leftPage != null && handle.reader.currentSpread.rightPage != null) {
                        switch (handle.reader.readerState.progressionDirection) {
                            case LTR:
                                handle.view.changePage(handle.view == handle.reader.leftWebView ? offset : offset + 1);
                                break;
                            case RTL:
                                handle.view.changePage(handle.view == handle.reader.rightWebView ? offset : offset + 1);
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
