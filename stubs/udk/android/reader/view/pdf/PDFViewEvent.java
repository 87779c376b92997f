/*
 * Stand-in for the PDF engine (native renderer, not served): what a PDFViewListener is told. The
 * touch and the link are set only for the events they belong to.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import udk.android.reader.pdf.Link;

public class PDFViewEvent {

    public final PDFView view;
    public final int page;
    public final MotionEvent motionEvent;
    public final Link link;

    public PDFViewEvent(PDFView view, int page, MotionEvent motionEvent, Link link) {
        this.view = view;
        this.page = page;
        this.motionEvent = motionEvent;
        this.link = link;
    }
}
