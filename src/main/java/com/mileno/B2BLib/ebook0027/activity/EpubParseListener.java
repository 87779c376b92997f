package com.mileno.B2BLib.ebook0027.activity;

import android.util.Log;
import android.widget.Toast;

import com.mitabex.epub.B;
import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubParser;

class EpubParseListener implements EpubParser.a_2 {

    final EpubViewerActivity activity;

    EpubParseListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(EpubParser epubParser) {

    }

    @Override
    public void a(EpubParser epubParser, EpubException e) {
        Log.d("testuser", e.getMessage());
        e.printStackTrace();
        // A parse failure shows a short toast and closes the viewer.
        Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void b(EpubParser epubParser, com.mitabex.epub.model.a_2 epubBook) {

    }

    /*
    * 파싱 완료 시 epub view 객체 생성
    * */
    @Override
    public void a(EpubParser epubParser, com.mitabex.epub.model.a_2 epubBook) {
        try {
            // The reader is built here only for library books; otherwise it must already exist
            // before parsing completes.
            if (activity.libraryBook)
                activity.reader = B.a(activity, String.valueOf(activity.book.getBookId()), activity.pager, activity.bookPaths);

            activity.epubDocument = activity.reader.m();
            activity.initReader();
        } catch (Exception e) {
            // A failure while setting up the reader is only printed; the viewer stays open without
            // initReader.
            e.printStackTrace();
        }
    }
}
