package com.mileno.B2BLib.ebook0027;

import android.content.Context;

import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;

/** Test data: stores a book row the way the library's download stores one (a plain file, Y2BK). */
public final class TestBooks {

    /** A book row as the download stores it; change fields, then save(). */
    public static BookInfo book(long bookId, String format, File file, String due) {
        BookInfo book = new BookInfo();
        book.setBookId(bookId);
        book.setPath("B" + bookId);
        book.setPublisher("Y2BK");
        book.setIsbn("pv");
        book.setLanguage(file.getAbsolutePath());
        book.setThumbUrl(format);
        book.setSummary("");
        book.setSeries("jpg");
        book.setCoverPath("");
        book.setSubtitle("http://127.0.0.1/apps/");
        book.setTitle("Book " + bookId);
        book.setAuthor("Author " + bookId);
        book.setGenre("Publisher");
        book.setOwnedTime("2026-01-01 00:00:00");
        book.setDueDate(due);
        book.setContentUrl("key");
        book.setThumbnailPath("reader1");
        book.setSortName("L00001");
        book.setShelf("LIB");
        return book;
    }

    public static BookInfo save(Context context, BookInfo book) {
        DbController db = new DbController(context);
        db.openDatabase();
        db.insertBook(book);
        db.close();
        return book;
    }

    public static BookInfo store(Context context, long bookId, String format, File file, String due) {
        return save(context, book(bookId, format, file, due));
    }
}
