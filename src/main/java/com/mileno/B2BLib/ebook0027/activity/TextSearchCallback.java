/*
 * Receives PDF text-search events and posts each one to pdfView as a runnable, so the dialog and
 * list work runs on that view's thread in arrival order: the start message, one result per
 * matching page, then the final list. Disposal is ignored.
 */
package com.mileno.B2BLib.ebook0027.activity;

import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;

class TextSearchCallback implements TextSearchListener {

    final PdfViewerActivity activity;

    TextSearchCallback(PdfViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextSearchFinished(TextSearchEvent event) {
        activity.pdfView.post(new SearchFinishedRunnable(this));
    }

    @Override
    public void onTextSearchStarted(TextSearchEvent event) {
        activity.pdfView.post(new SearchStartedRunnable(this));
    }

    @Override
    public void onTextSearchedInPage(TextSearchEvent event) {
        activity.pdfView.post(new SearchResultAddRunnable(this, event));
    }

    @Override
    public void onTextSearchDisposed(TextSearchEvent event) {
    }
}
