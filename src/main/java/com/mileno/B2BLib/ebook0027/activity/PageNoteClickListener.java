/*
 * Opens the reader's submenu dialog with the outlines, the bookmarks and the current chapter
 * title, after marking the controls as not hidden.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.dialog.SubmenuDialog;

class PageNoteClickListener implements View.OnClickListener
{
    PageNoteClickListener(PdfViewerActivity pdfViewer)
    {
        this.pdfViewer = pdfViewer;
    }

    private final PdfViewerActivity pdfViewer;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        pdfViewer.controlsHidden = false;

        // Find the last outline entry that starts at or before the current page
        String chapter = "";
        // The backward scan relies on outlines being ordered by page; for example, entries on
        // pages 1, 5 and 9 with current page 7 give the page-5 title, and with no match the
        // chapter stays empty.
        for (int i = this.pdfViewer.outlines.size() - 1; i >= 0; i--)
        {
            if (this.pdfViewer.outlines.get(i).getPage() <= this.pdfViewer.pdfView.getPage())
            {
                chapter = this.pdfViewer.outlines.get(i).getText();
                break;
            }
        }
        // A new dialog is created only when none with that tag is found, so repeated taps do not
        // stack copies.
        if (pdfViewer.findDialog(SubmenuDialog.TAG) == null)
            pdfViewer.showDialog2(SubmenuDialog.newInstance(this.pdfViewer.outlines, this.pdfViewer.bookmarks, chapter));
    }
}
