/*
 * Posted once for each page with a match. It appends a PdfSearchItem for event.page to the
 * activity's searchResults. Because this is posted through pdfView, each add runs on the same
 * thread as the final display.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.adapter.PdfSearchAdapter;

import udk.android.reader.pdf.TextSearchEvent;

class SearchResultAddRunnable implements Runnable {

    final TextSearchCallback owner;
    final TextSearchEvent event;

    SearchResultAddRunnable(TextSearchCallback owner, TextSearchEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        owner.activity.searchResults.add(new PdfSearchAdapter.PdfSearchItem(event.page));
    }
}
