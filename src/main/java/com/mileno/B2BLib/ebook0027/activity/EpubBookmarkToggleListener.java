/*
 * Toggles a bookmark for the reader's current page, using the clicked view's selected state as the
 * switch. When the view isn't selected and the page has no bookmark yet, a new BookProgress is
 * filled from the reader, saved to the local store and added to the activity's list. If a network
 * is up it is also sent to the server; otherwise it is kept only locally. When the view is
 * selected, every bookmark on the page is deleted from both the store and the list.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.Context;
import android.view.View;

import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;
import com.mileno.B2BLib.ebook0027.utils.TimestampFormatter;

import java.util.List;
import java.util.UUID;

class EpubBookmarkToggleListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubBookmarkToggleListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        List<BookProgress> bookmarksOnPage = this.activity.getBookmarksOnPage();
        if (!view.isSelected()) {
            // An unselected toggle on a page that already has a bookmark changes nothing.
            if (bookmarksOnPage.size() == 0) {
                BookProgress bookmark = new BookProgress();
                // The random UUID is the key that deleteBookmark later receives through getTitle.
                bookmark.setTitle(UUID.randomUUID().toString());
                bookmark.setUpdatedTime(this.activity.book.getBookId());
                bookmark.setAuthor(this.activity.book.getPath());
                bookmark.setLocation(this.activity.getCurrentItemHref());
                bookmark.setNote(TimestampFormatter.formatNow());
                bookmark.setAuthor(this.activity.chapterText.getText().toString());
                // Percent of pages read, or -1 when the page count is zero; page 5 of 20 gives
                // 25.0.
                bookmark.setPosition(this.activity.reader.getTotalPageCount() == 0.0f ? -1.0f : ((float) this.activity.reader.getPage()) / this.activity.reader.getTotalPageCount() * 100.0f);
                // Fixed-layout books store -1 instead of the reader's progress fraction scaled to
                // a percent.
                bookmark.setProgress(this.activity.fixedLayout ? -1.0f : this.activity.reader.getProgress() * 100.0f);
                // The spine item and the page: the spine item and its percent find the page again
                // after a relayout.
                bookmark.setChapterIndex(this.activity.reader.getSpineIndex());
                bookmark.setPageNumber(this.activity.reader.getPage());
                // The database is opened and closed around each single write.
                this.activity.prefs.openDatabase();
                this.activity.prefs.insertBookmark(bookmark);
                this.activity.prefs.close();
                this.activity.bookmarks.add(bookmark);
                this.activity.bookmarkToggle.setSelected(true);
                this.activity.bookmarkIcon.setVisibility(View.VISIBLE);
                if (AppUtils.isNetworkConnected((Context) this.activity)) {
                    new EbookApiClient(this.activity).setBookmark(bookmark);
                    return;
                }
                return;
            }
            return;
        }
        for (BookProgress bookmark2 : bookmarksOnPage) {
            this.activity.prefs.openDatabase();
            this.activity.prefs.deleteBookmark(bookmark2.getTitle());
            this.activity.prefs.close();
            this.activity.bookmarks.remove(bookmark2);
        }
        this.activity.bookmarkToggle.setSelected(false);
        this.activity.bookmarkIcon.setVisibility(View.GONE);
    }
}
