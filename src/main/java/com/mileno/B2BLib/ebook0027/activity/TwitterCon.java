package com.mileno.B2BLib.ebook0027.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

/**
 * Twitter share screen. It signs in to nothing: the book's title and author go to the system as a
 * tweet link, which the Twitter app or the browser takes over, and the screen closes.
 */
public class TwitterCon extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long bookId = getIntent().getLongExtra("BOOK_ID", -1L);
        prefs.openDatabase();
        BookInfo book = prefs.getBookById(bookId);
        prefs.close();

        if (book != null) {
            String text = book.getTitle() + " - " + book.getAuthor();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
        }
        finish();
    }
}
