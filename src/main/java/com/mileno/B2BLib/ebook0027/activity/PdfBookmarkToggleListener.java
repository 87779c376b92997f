package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;
import com.mileno.B2BLib.ebook0027.utils.TimestampFormatter;

import java.util.List;
import java.util.UUID;

/**
 * Toggles a bookmark on the PDF page currently shown, using the button's selected state as the
 * current status. Adding stores a new record in the local database and the in-memory list, and
 * also on the server when online and saving is not skipped. Removing deletes every bookmark found
 * on the page from the database and the list.
 */
class PdfBookmarkToggleListener implements View.OnClickListener
{
    PdfBookmarkToggleListener(PdfViewerActivity pdfViewer)
    {
        this.pdfViewer = pdfViewer;
    }

    private final PdfViewerActivity pdfViewer;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        List<BookProgress> bookmarks = this.pdfViewer.getBookmarksOnCurrentPage();
        if (!v.isSelected())
        {
            // If the button is unselected but the page already has a bookmark, nothing happens, so
            // no duplicate is created.
            if (bookmarks.size() == 0)
            {
                BookProgress bookmark = new BookProgress();
                // A random UUID serves as the title, which deleteBookmark later uses as the key.
                bookmark.setTitle(UUID.randomUUID().toString());
                bookmark.setUpdatedTime(this.pdfViewer.book.getBookId());
                bookmark.setAuthor(this.pdfViewer.book.getAuthor());
                bookmark.setNote(TimestampFormatter.formatNow());
                bookmark.setPageNumber(this.pdfViewer.pdfView.getPage());
                // Position is a percentage of the page count; page 25 of 200 gives 25 / 200 * 100
                // = 12.5, and the float cast avoids integer division, which would give 0.
                bookmark.setPosition(((float) this.pdfViewer.pdfView.getPage()) / this.pdfViewer.pdfView.getPageCount() * 100);
                bookmark.setProgress((float) this.pdfViewer.pdfView.getPage());
                bookmark.setChapterIndex(this.pdfViewer.pdfView.getPage());
                this.pdfViewer.prefs.openDatabase();
                this.pdfViewer.prefs.insertBookmark(bookmark);
                this.pdfViewer.prefs.close();
                this.pdfViewer.bookmarks.add(bookmark);
                this.pdfViewer.bookmarkToggle.setSelected(true);
                this.pdfViewer.bookmarkIcon.setVisibility(View.VISIBLE);
                // When offline or with skipSave set, the bookmark is stored only locally, and
                // nothing here queues a later upload.
                if (!this.pdfViewer.skipSave && AppUtils.isNetworkConnected(this.pdfViewer))
                {
                    EbookApiClient client = new EbookApiClient(this.pdfViewer);
                    client.setBookmark(bookmark);
                }
            }
        }
        else
        {
            // Each bookmark gets its own database open and close; unlike adding, this path makes
            // no server call.
            for (BookProgress bookmark : bookmarks)
            {
                this.pdfViewer.prefs.openDatabase();
                this.pdfViewer.prefs.deleteBookmark(bookmark.getTitle());
                this.pdfViewer.prefs.close();
                this.pdfViewer.bookmarks.remove(bookmark);
            }
            // The button and icon are reset even when no bookmark was found on the page.
            this.pdfViewer.bookmarkToggle.setSelected(false);
            this.pdfViewer.bookmarkIcon.setVisibility(View.GONE);
        }
    }
}
