/*
 * Shows one diary entry beside its book's cover, title and author, and offers to edit, share,
 * tweet or delete it. onCreate loads the entry and its book by the DIARY_ID extra, then setupViews
 * binds the views and button listeners. Deleting goes through dialog 0, whose yes button calls
 * syncDiary. In service mode the server round trip ends in DiaryDetailHandler; otherwise the row
 * is dropped locally. After an edit, onActivityResult reloads the entry and passes RESULT_OK back
 * to the caller.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;
import com.mileno.B2BLib.ebook0027.widget.BookImageView;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DiaryDetailInfoActivity extends BaseActivity {

    /**
     * Renders the entry's last-saved time as four-digit year, two-digit month and day, then
     * 24-hour hour and minute.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy. MM. dd HH:mm");

    DbController database;
    private AppPreferences settings;
    /**
     * Receives the result of removeBookDiary, and message 1 when syncDiary throws.
     */
    private Handler handler = new DiaryDetailHandler(this);

    /**
     * The entry fields are used under these names: getTitle is the entry id, getStartTime the book
     * id, getName the book title kept at writing time, getNote the last-saved time and
     * getDisplayName the text.
     */
    BookItem diary;
    BookInfo book;

    // UI Components
    BookImageView coverView;
    TextView titleView, authorView;
    TextView timeView, contentsView;
    private Button viewButton, shareButton, deleteButton, twitterButton;

    // Business Logic

    /**
     * 비망록 삭제 후 서비스에 반영한다.
     */
    final void syncDiary() {
        try {
            // In service mode the handler removes the row once the server has it removed, or flags
            // it for deletion when the server refused, and closes the screen. Otherwise the row is
            // removed and the screen closes at once. getTitle() holds the UUID that
            // DiaryWriteActivity stores as the diary id.
            if (settings.isServiceMode()) {
                new EbookApiClient(this).removeBookDiary(handler, diary, book, false);
            } else {
                database.openDatabase();
                database.deleteDiary(diary.getTitle());
                database.close();
                finish();
            }
        } catch (Exception e) {
            // Any exception, including a database one, goes to the handler as message 1 instead of
            // escaping the dialog click.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 뷰를 설정합니다.
     */
    private void setupViews() {
        // 책정보 설정
        coverView.bindBook(book, true, false);
        // A book that has left the shelf (returned, expired or deleted) is null: the entry keeps its title.
        titleView.setText(book == null ? diary.getName() : book.getTitle());
        // Without a book the author line is blank, so no stale text remains.
        authorView.setText(book == null ? "" : book.getAuthor());

        // 비망록 내용 보여주기
        showDiaryText();

        // 버튼클릭시의 처리기들 설정
        viewButton.setOnClickListener(new DiaryModifyClickListener(this));
        // Each listener keeps a reference to this activity and reads book when clicked, not when
        // it is created.
        shareButton.setOnClickListener(new DiaryShareClickListener(this));
        twitterButton.setOnClickListener(new DiaryTwitterClickListener(this));
        deleteButton.setOnClickListener(new DiaryDetailDialogClickListener(this));
    }

    private void showDiaryText() {
        // getNote is reset to the current time on every save in DiaryWriteActivity, so this shows
        // when the text was last changed, not when it was first written.
        timeView.setText(DateUtil.formatWith(dateFormat, diary.getNote()));
        contentsView.setText(diary.getDisplayName());
    }


    /*
     * (non Java-doc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit leaves the shown entry as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 90 is the edit screen's result. Its edit path returns a DIARY_ID extra, but the
        // reload below uses the id already held in diary.
        if (requestCode == 90) {
            if (data.hasExtra("DIARY_ID")) {
                database.openDatabase();
                diary = database.getDiaryById(diary.getTitle());
                database.close();
                showDiaryText();
                // Passing RESULT_OK upward lets the list screen refresh its calendar and upload
                // the change.
                setResult(RESULT_OK);
            }
        }
    }

    // System Specific

    /*
     * (non Java-doc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail_info);

        database = new DbController(this);
        settings = new AppPreferences(this);

        // get id and check validation
        String diaryId = getIntent().getStringExtra("DIARY_ID");
        // Without an id there is nothing to load, so the screen closes before any view is bound.
        if (StringUtil.isEmpty(diaryId)) {
            finish();
            return;
        }

        // load data
        database.openDatabase();
        diary = database.getDiaryById(diaryId);
        // The entry stores its book id in the start-time field. The lookup can yield null once the
        // book is gone, and every use of book checks for that.
        book = database.getBookById(diary.getStartTime());
        database.close();

        // get components and setup views
        coverView = (BookImageView) findViewById(R.id.imageview);
        titleView = (TextView) findViewById(R.id.textview_title);
        authorView = (TextView) findViewById(R.id.textview_author);
        timeView = (TextView) findViewById(R.id.textview_time);
        contentsView = (TextView) findViewById(R.id.textview_contents);
        viewButton = (Button) findViewById(R.id.button_view);
        shareButton = (Button) findViewById(R.id.button_share);
        twitterButton = (Button) findViewById(R.id.button_twitter);
        deleteButton = (Button) findViewById(R.id.button_delete);
        setupViews();
    }

    /*
     * (non Java-doc)
     * 
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        // 대화창을 만든다
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name).setPositiveButton(
                R.string.confirm, null);
        // Dialog 1 is a one-button notice that the book is unavailable. Dialog 0 asks to confirm
        // deletion, and its yes button leads to syncDiary. Any other id gives a titled dialog with
        // no message.
        switch (id) {
            case 1:
                builder.setMessage(getText(R.string.message_book_canceled));
                dialog = builder.create();
                break;
            case 0:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.message_confirm_delete).setPositiveButton(
                        R.string.yes, new DeleteConfirmListener(this)).setNegativeButton(R.string.no, null).create();
                break;
            default:
                dialog = builder.create();
        }
        return dialog;
    }

    /*
     * (non Java-doc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_diary_detail_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non Java-doc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete only opens the confirmation dialog, so nothing is removed until the user says
        // yes.
        switch (item.getItemId()) {
            case R.id.menu_delete:
                showDialog(0);
                break;
            case R.id.menu_modify:
                ActivityNavigator.openDiaryWriteForBookAndEntry(this,book, diary);
                break;
            default:
                return false;
        }
        return true;
    }
}
