/*
 * Turns a web view to the page that its script reported. For reflowable content it takes the
 * offset from the first entry of the "pages" array, records reading progress and changes the page.
 * Fixed-layout content always goes to page 1. Events from a destroyed reader or an inactive view
 * are dropped.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

class PageJumpTask implements Runnable {
    final JSONObject data;
    final ReaderView.WebEventListener handle;

    PageJumpTask(ReaderView.WebEventListener handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.readerView.destroyed || !handle.readerView.isActiveView(handle.view)) {
            return;
        }

        JSONArray pages = data.optJSONArray("pages");
        int offset;

        if (handle.view.getPage().getRenditionLayout() == RenditionLayout.REFLOWABLE) {
            // An empty list falls back to page 1; otherwise the first entry is passed through
            // roundToEven with the spread's two-page flag.
            if (pages.length() == 0) {
                offset = 1;
            } else {
                offset = PageCalculator.roundToEven(pages.optInt(0), handle.readerView.currentSpread.isTwoPage());
            }

            // Progress is the offset over the total page count; for example, offset 6 of 40 pages
            // gives 0.15.
            handle.readerView.readerState.progress = (float) offset / (float) handle.readerView.pageCount;

            // In a full spread the leading view shows offset and the other shows offset + 1, with
            // the left view leading for LTR and the right for RTL; for example, offset 6 sends the
            // right view of an LTR spread to page 7.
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
        } else {
            handle.view.changePage(1);
        }
    }
}
