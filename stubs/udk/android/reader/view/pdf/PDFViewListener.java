/*
 * Stand-in for the PDF engine (native renderer, not served): the events a PDFView reports. This
 * stand-in fires onOpenCompleted, onPageChanged, onSingleTapUp, onDoubleTapUp, onLongPress and
 * onLinkTapped; it has no zoom, column fit or saving, so the others never come.
 */
package udk.android.reader.view.pdf;

public interface PDFViewListener {

    void onColumnFitActivated(PDFViewEvent event);

    void onColumnFitDeactivated(PDFViewEvent event);

    void onDoubleTapUp(PDFViewEvent event);

    void onLinkTapped(PDFViewEvent event);

    void onLongPress(PDFViewEvent event);

    void onOpenCompleted(PDFViewEvent event);

    void onPageChanged(PDFViewEvent event);

    void onSavedAs(PDFViewEvent event);

    void onSingleTapUp(PDFViewEvent event);

    void onViewUpdated(PDFViewEvent event);

    void onZoomChanged(PDFViewEvent event);
}
