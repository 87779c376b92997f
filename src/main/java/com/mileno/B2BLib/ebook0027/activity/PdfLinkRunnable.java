/*
 * Handles a tapped PDF link as a posted task. A URI link opens through ActivityNavigator, and a
 * page link moves pdfView to its destination page. A null link or any other kind does nothing.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.net.Uri;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

import udk.android.reader.view.pdf.PDFViewEvent;

class PdfLinkRunnable implements Runnable {

    final PdfViewerActivity activity;
    final PDFViewEvent event;

    PdfLinkRunnable(PdfViewerActivity activity, PDFViewEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        if (event.link != null && event.link.isForURI()) {
            ActivityNavigator.openUri(activity, Uri.parse(event.link.getDestURI()));
        } else if (event.link != null && event.link.isForPage()) {
            activity.pdfView.page(event.link.getDestPage());
        }
    }
}
