package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Moves a page's web view to the page the script reports. Nothing happens once the reader is
 * released or the view is no longer active.
 */
class PageJumpTask implements Runnable {
    final JSONObject data;
    final ReaderView.SpinePageHandle handle;

    PageJumpTask(ReaderView.SpinePageHandle handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        // A task posted before a release or a view swap must not move the page.
        if (handle.reader.released || !ReaderView.isActiveView(handle.reader, handle.view)) {
            return;
        }

        JSONArray pages = data.optJSONArray("pages");
        int offset;

        if (handle.view.getPage().getLayout() == RenditionLayout.REFLOWABLE) {
            // An empty "pages" array falls back to offset 1.
            if (pages.length() == 0) {
                offset = 1;
            } else {
                offset = PageIndexUtil.computeOffsetForPage(pages.optInt(0), handle.reader.currentSpread.getPageIndex());
            }

            handle.reader.readerState.progress = (float) offset / (float) handle.reader.pageCount;

            // In a two-page spread, one view shows offset and the other offset + 1. Reading
            // direction decides which view takes offset.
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
        } else {
            // Non-reflowable layouts always go to page 1.
            handle.view.changePage(1);
        }
    }
}
