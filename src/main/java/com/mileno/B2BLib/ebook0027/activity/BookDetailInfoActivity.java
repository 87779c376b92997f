/*
 * Shows one stored book, looked up by the BOOK_ID extra, wires the screen's buttons, radio group
 * and title to their listeners, and fills in the title, author and due date. The book is read once
 * in onCreate, between openDatabase and close. If no row matches, the screen closes before any
 * view is wired, so every later method can rely on book being set. The comment button opens a text
 * dialog whose confirm goes to CommentSubmitListener, and onCreateDialog builds the alerts for ids
 * 0, 2 and 3.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

/**
 * Details of one stored book (extra BOOK_ID): share, open, its state alert, the selection
 * choice and a comment.
 */
public class BookDetailInfoActivity extends BaseActivity {
    BookInfo book;
    BookInfo bookInfo;
    AppPreferences account;
    Handler handler;
    View noSelectionView;
    View selectionView;
    View selectionActionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        account = dataComponent;
        handler = new BookDetailHandler(this);
        prefs.openDatabase();
        // -1 is the fallback when the extra is missing; the lookup result decides below whether
        // the screen stays.
        book = prefs.getBookById(getIntent().getLongExtra("BOOK_ID", -1L));
        prefs.close();
        // No matching book: finish and return, so no listener or view update runs with a null
        // book.
        if (book == null) {
            finish();
            return;
        }
        bookInfo = book;

        noSelectionView = findViewById(R.id.layout_no_selection);
        selectionView = findViewById(R.id.layout_selection);
        selectionActionView = findViewById(R.id.layout_selection_action);
        ((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(new BookDetailRadioListener(this));
        findViewById(R.id.button_open).setOnClickListener(new BookShareClickListener(this));
        findViewById(R.id.button_twitter).setOnClickListener(new BookDetailClickListener(this));
        findViewById(R.id.button_action).setOnClickListener(new BookActionClickListener(this));
        findViewById(R.id.textview_title).setOnClickListener(new BookIdClickListener(this));
        findViewById(R.id.button_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh EditText is made per click and handed to CommentSubmitListener, so it
                // can read the typed text when confirm is pressed; cancel has no listener and only
                // dismisses.
                EditText text = new EditText(BookDetailInfoActivity.this);
                new AlertDialog.Builder(BookDetailInfoActivity.this)
                        .setTitle(book.getTitle())
                        .setView(text)
                        .setPositiveButton(R.string.confirm, new CommentSubmitListener(BookDetailInfoActivity.this, text))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        // Runs after the null check, since updateViews reads the book's title, author and due date
        // directly.
        updateViews();
    }

    void updateViews() {
        ((TextView) findViewById(R.id.textview_title)).setText(book.getTitle());
        ((TextView) findViewById(R.id.textview_author)).setText(book.getAuthor());
        ((TextView) findViewById(R.id.textview_due)).setText(book.getDueDate());
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The state alerts: 0 not logged in, 2 ready to read (confirm opens the book), 3 finished.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Android builds each id's dialog once and shows the same instance again, so case 2 keeps
        // the title the book had when it was first shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name);
        switch (id) {
            case 0:
                return builder.setMessage(R.string.message_auth_fail).setPositiveButton(R.string.confirm, null).create();
            case 2:
                return builder.setMessage(book.getTitle())
                        .setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // Confirm of alert 2 hands the loaded book to
                                // ActivityNavigator.openBook.
                                ActivityNavigator.openBook(BookDetailInfoActivity.this, book);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).create();
            case 3:
                return builder.setMessage(R.string.message_book_finished).setPositiveButton(R.string.confirm, null).create();
            default:
                // Any other id goes to the default handling.
                return super.onCreateDialog(id);
        }
    }
}
