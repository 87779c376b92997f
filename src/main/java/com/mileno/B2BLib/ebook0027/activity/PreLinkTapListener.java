package com.mileno.B2BLib.ebook0027.activity;

import udk.android.reader.pdf.Link;
import udk.android.reader.view.pdf.PDFView;

class PreLinkTapListener implements PDFView.OnPreLinkTappedListener {

    final PdfViewerActivity activity;

    PreLinkTapListener(PdfViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreLinkTapped(Link link) {
        // Opening the link is deferred by posting it to pdfView instead of running it inside the
        // tap callback. A URI link is taken here (true), so it does not also reach onLinkTapped
        // and open twice; a page link goes on to onLinkTapped.
        activity.pdfView.post(new LinkOpenRunnable(this, link));
        return link != null && link.isForURI();
    }
}
