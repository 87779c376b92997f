/*
 * start resets the run and creates the PageView, and loadNext moves index to the next loadable
 * item. onLoad then runs the search script on that item. onSearched turns the returned findings
 * into SearchHit objects and calls loadNext again, so loading and searching alternate until the
 * spine ends or the result limit breaks the chain. A fresh ChapterListener on each start lets
 * callbacks left over from an earlier run be recognised and dropped.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.SearchHit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the spine one item at a time in a PageView added at container index 0. It reports
 * hits per item until the spine ends or maxResults is reached.
 */
class SearchLoader {
    private EpubController controller;
    /**
     * Created once and refilled from the caller's state through copyFrom on each start.
     */
    private EpubController.ViewState viewState = new EpubController.ViewState();
    private PageView chapterView;
    private int index;
    private List<PackageDocument.Spine.SpineItem2> pages;
    private ChapterListener listener;

    private int resultCount;
    private boolean destroyed;

    SearchLoader(EpubController controller) {
        super();
        this.controller = controller;
    }

    private void removeChapterView() {
        if (destroyed) {
            return;
        }

        if (chapterView != null) {
            controller.getContainer().removeView(chapterView);
            chapterView.destroy();
            chapterView = null;
        }
    }

    private void loadNext() {
        if (destroyed || listener == null) {
            return;
        }

        // index starts at -1, so the first call moves to item 0. Past the end, the view is removed
        // and destroyed and the controller is told through onPageLoaded.
        index++;
        if (index >= pages.size()) {
            controller.getContainer().removeView(chapterView);
            chapterView.destroy();
            chapterView = null;
            controller.onPageLoaded();
            return;
        }

        // items that cannot be loaded are skipped
        if (pages.get(index).isLoadable()) {
            chapterView.load(pages.get(index), viewState);
        } else {
            // The call recurses to the next item, so each run of unloadable items adds one call
            // level per item.
            loadNext();
        }
    }

    void destroy() {
        // removeChapterView must run before destroyed is set, since it does nothing afterwards.
        removeChapterView();
        controller = null;
        destroyed = true;
    }

    void start(EpubController.ViewState viewState) {
        if (destroyed) {
            return;
        }

        if (controller.getPackageDocument() == null) {
            return;
        }

        pages = controller.getPackageDocument().getSpine().getItems();
        this.viewState.copyFrom(viewState);
        index = -1;

        listener = new ChapterListener();
        removeChapterView();
        chapterView = new PageView(controller, listener);
        chapterView.setSearchListener(listener);
        controller.getContainer().addView(chapterView, 0);

        controller.onContentReady();

        resultCount = 0;

        loadNext();
    }


    private class ChapterListener implements PageView.LoadListener, PageView.SearchListener {
        @Override
        public void onLoad(PageView view) {
            if (destroyed) {
                return;
            }

            // Only the listener created by the latest start may act, so callbacks belonging to an
            // earlier run are ignored.
            if (this != listener) {
                return;
            }

            // The view runs the search for the keyword with the configured amounts of context
            // before and after each match.
            chapterView.runScript(viewState.keyword, controller.getSettings().contextBefore, controller.getSettings().contextAfter);
        }

        @Override
        public void onSearched(PageView view, PackageDocument.Spine.SpineItem2 item, JSONArray objValue) {
            if (destroyed) {
                return;
            }

            if (this != listener) {
                return;
            }

            if (objValue == null) {
                return;
            }

            List<SearchHit> searchHits = new ArrayList<>();
            String packageId = item.getCfi().getBasePath().toString();

            for (int i = 0; i < objValue.length(); ++i) {
                JSONObject finding = objValue.optJSONObject(i);
                SearchHit searchHit = new SearchHit();
                searchHit.setSpineIndex(item.getIndex());
                // isNull is tested first so that a JSON null becomes a Java null instead of the
                // text that optString would return.
                searchHit.setKeyword(finding.isNull("keyword") ? null : finding.optString("keyword"));
                searchHit.setPrevText(finding.isNull("prevText") ? null : finding.optString("prevText"));
                searchHit.setNextText(finding.isNull("nextText") ? null : finding.optString("nextText"));
                // The CFI is a range of the item's base path, then start, then end; for example,
                // base /6/4, start /4/2:0 and end /4/2:5 give epubcfi(/6/4,/4/2:0,/4/2:5).
                searchHit.setCfi("epubcfi(" + packageId + "," + finding.optString("startCfi") + "," + finding.optString("endCfi") + ")");
                searchHits.add(searchHit);
                resultCount++;
                // stop searching once the configured result limit is reached
                if (resultCount >= controller.getSettings().maxResults) {
                    // At the limit, this item's hits so far go through onAnnotationsLoaded and
                    // loadNext is not called, so the run ends; for example, with maxResults 50 and
                    // 48 earlier hits, only 2 of this item's findings are kept.
                    controller.onAnnotationsLoaded(item.getIndex(), pages.size(), searchHits);
                    return;
                }
            }
            // Below the limit, the item's hits, possibly none, go through onAnnotationsChanged and
            // the next item is loaded.
            controller.onAnnotationsChanged(item.getIndex(), pages.size(), searchHits);

            loadNext();
        }
    }

    interface SearchListener {
    }
}
