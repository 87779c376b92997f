/*
 * Runnable run after a page loads: it resets TTS, enables pinch zoom only for fixed-layout spine
 * items, copies the static currentPage position into the viewer parameters, refreshes derived
 * state and the page indicator, and resumes TTS if a page turn asked for it. Two page sources are
 * read: the pageModel passed in decides zoom, while the static currentPage supplies the saved
 * position, so currentPage must already hold the new page when this runs.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.util.Log;

import com.mileno.B2BLib.ebook0027.readium.model.PageInfo;

class PageLoadedTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;
    final PageInfo pageModel;

    PageLoadedTask(EpubWebViewActivity.ReaderJsBridge viewerHolder, PageInfo pageModel) {
        this.viewerHolder = viewerHolder;
        this.pageModel = pageModel;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.readerController.resetTts();
        // Fixed-layout items get built-in zoom and reflowable ones do not; the next line hides the
        // on-screen zoom buttons in either case.
        boolean fixed = EpubWebViewActivity.contentPackage.getSpineItem(this.pageModel.getIdref()).isFixedLayout(EpubWebViewActivity.contentPackage);
        this.viewerHolder.activity.webView.getSettings().setBuiltInZoomControls(fixed);
        this.viewerHolder.activity.webView.getSettings().setDisplayZoomControls(false);
        EpubWebViewActivity.viewerParam.contentInfo.lastReadSpineId = EpubWebViewActivity.currentPage.getIdref();
        EpubWebViewActivity.viewerParam.contentInfo.lastReadSpineIndex = EpubWebViewActivity.currentPage.getSpineItemIndex();
        EpubWebViewActivity.viewerParam.contentInfo.lastReadPageNo = EpubWebViewActivity.currentPage.getPageIndex();
        Log.d("ori page", "last page " + EpubWebViewActivity.currentPage.getPageIndex() + " idref " + EpubWebViewActivity.currentPage.getIdref());
        this.viewerHolder.activity.reloadViewerParam();
        this.viewerHolder.activity.updatePageInfoView();
        // The flag is cleared before resumeTts, so TTS resumes only once per page turn and a later
        // page load does not resume it again.
        if (this.viewerHolder.activity.goNextAfterTts) {
            this.viewerHolder.activity.goNextAfterTts = false;
            this.viewerHolder.activity.readerController.resumeTts();
        }
    }
}
