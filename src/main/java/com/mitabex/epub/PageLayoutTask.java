/*
 * Applies the layout report that a page web view sends. It sets the visible page number on that
 * view's frame state, adds the reported video rectangles to the frame's focus list, updates the
 * reader's current page and then calls onPageLoaded. Reports that arrive after the reader is
 * destroyed, or from a view that is no longer active, are ignored.
 */
package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.RenditionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

class PageLayoutTask implements Runnable {
    final JSONObject info;
    final ReaderView.WebEventListener owner;

    PageLayoutTask(ReaderView.WebEventListener owner, JSONObject info)
    {
        this.owner = owner;
        this.info = info;
    }

    @Override
    @SuppressLint( "NewApi")
    public void run() {
        if (owner.readerView.destroyed) {
            return;
        }
        if (owner.readerView.isActiveView(owner.view)) {
            int page = info.optInt("page");
            int pageCountShowing = info.optInt("pageCountShowing");
            int columnDirection = info.optInt("columnDirection");

            AnnotationOverlayLayout.PageLayoutState layoutState = null;
            // The left web view's state is topFrame, and any other view's state is bottomFrame.
            if (owner.view == owner.readerView.leftWebView)
            {
                layoutState = owner.readerView.topFrame;
            }
            else
            {
                layoutState = owner.readerView.bottomFrame;
            }

            if (owner.view.getPage().getRenditionLayout() == RenditionLayout.REFLOWABLE) {
                // In single mode one view can show two columns, so both frames get a page: with
                // page 4, LTR gives top 4 and bottom 5, and RTL gives top 5 and bottom 4. With one
                // column the unused frame gets 0.
                if (owner.readerView.isSingleMode()) {
                    if (pageCountShowing == 2) {
                        owner.readerView.topFrame.page = (owner.readerView.readerState.progressionDirection == PageProgressionDirection.LTR ? page : page + 1);
                        owner.readerView.bottomFrame.page = (owner.readerView.readerState.progressionDirection == PageProgressionDirection.LTR ? page + 1 : page);
                    } else {
                        owner.readerView.topFrame.page = (owner.readerView.readerState.progressionDirection == PageProgressionDirection.LTR ? page : 0);
                        owner.readerView.bottomFrame.page = (owner.readerView.readerState.progressionDirection == PageProgressionDirection.LTR ? 0 : page);
                    }
                } else {
                	// Otherwise each view owns its frame, which gets the page only when exactly
                	// one page is showing.
                	layoutState.page = (pageCountShowing != 1 ? 0 : page);
                }
            } else {
            	// Layouts that are not reflowable always report page 1.
            	layoutState.page = 1;
            }

            final JSONArray videoRects = info.optJSONArray("videoRects");
            if (videoRects != null) {
                for(int i=0;i<videoRects.length();i++) {
                    // rectFromJson may return null, and those entries are skipped; each add is
                    // made while holding the list's monitor.
                    Rect rect = owner.readerView.rectFromJson(owner.view, videoRects.optJSONObject(i));
                    if(rect != null) {
                        synchronized (layoutState.focusRects) {
                        	layoutState.focusRects.add(rect);
                        }
                    }
                }
            }
            // columnDirection 2 adds to currentPage, so showing 2 and then 1 gives 3; any other
            // value replaces currentPage.
            if(columnDirection == 2) {
                owner.readerView.currentPage += pageCountShowing;
            }
            else {
                owner.readerView.currentPage = pageCountShowing;
            }
            owner.readerView.onPageLoaded(owner.view);
        }
    }
}
