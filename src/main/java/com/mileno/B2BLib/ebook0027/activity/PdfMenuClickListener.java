/*
 * Click handler for the PDF menu button; it only calls the viewer's write-settings permission
 * check, which decides what happens next.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class PdfMenuClickListener implements View.OnClickListener
{
    PdfMenuClickListener(PdfViewerActivity pdfViewer)
    {
        this.pdfViewer = pdfViewer;
    }

    private final PdfViewerActivity pdfViewer;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        this.pdfViewer.checkWriteSettingsPermission();
    }
}
