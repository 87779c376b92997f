/*
 * Handles EPUB parser events for EpubViewerActivity. On failure it logs the error, shows a toast
 * and closes the activity. On success it prepares the reader and calls initReader. The start and
 * completion events are ignored.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.util.Log;
import android.widget.Toast;

import com.mitabex.epub.EpubFactory;
import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubParser;
import com.mitabex.epub.model.EpubBook;

class EpubParseListener implements EpubParser.ParserListener {

    final EpubViewerActivity activity;

    EpubParseListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParseStarted(EpubParser epubParser) {

    }

    @Override
    public void onParseFailed(EpubParser epubParser, EpubException e) {
        Log.d("testuser", e.getMessage());
        e.printStackTrace();
        Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onParseCompleted(EpubParser epubParser, EpubBook epubBook) {

    }

    /*
    * 파싱 완료 시 epub view 객체 생성
    * */
    @Override
    public void onParseSucceeded(EpubParser epubParser, EpubBook epubBook) {
        try {
            // Only a library book gets a new view from EpubFactory, built from the book id as a
            // string, the pager and bookPaths. Any other book uses the reader the activity already
            // holds.
            if (activity.libraryBook)
                activity.reader = EpubFactory.createView(activity, String.valueOf(activity.book.getId()), activity.pager, activity.bookPaths);

            // epubDocument must be set before initReader runs. Any exception is printed and
            // swallowed, and the activity stays open.
            activity.epubDocument = activity.reader.getContent();
            activity.initReader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
