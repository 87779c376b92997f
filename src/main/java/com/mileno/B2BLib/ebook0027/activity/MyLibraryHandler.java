package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

import com.mileno.B2BLib.ebook0027.model.BookInfo;

/**
 * Answers of download_ebook_direct.html (the deep link): 777 when the book row is stored and its id
 * saved with setBookId; the book is then shown alone and its file downloaded, and it opens once the
 * screen closes (pendingOpen, see onDestroy). Other codes show the activity's dialog.
 */
class MyLibraryHandler extends Handler {
    final MyLibraryActivity activity;

    MyLibraryHandler(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 777:
                long bookId = Long.parseLong(activity.settings.getBookId());
                activity.bookDatabase.openDatabase();
                BookInfo book = activity.bookDatabase.getBookById(bookId);
                activity.bookDatabase.close();
                if (book == null) {
                    activity.showDialog(10007);
                    break;
                }
                activity.shownBooks.clear();
                activity.shownBooks.add(book);
                activity.bookAdapter.notifyDataSetChanged();
                activity.pendingOpen = 1;
                activity.downloadBook(bookId);
                break;
            default:
                activity.showDialog(msg.what);
                break;
        }
    }
}
