/*
 * Creates a new diary entry or edits an existing one for a chosen book. onCreate looks up the
 * BOOK_ID and DIARY_ID extras, and the screen is in edit mode only when an entry was found. In new
 * mode the select button picks a book, which returns through request 100. saveDiary checks for a
 * book and some text, fills the entry, writes it to the database and returns a result, then either
 * uploads it through syncHandler in service mode or closes the screen. The back key asks for
 * confirmation instead of leaving at once.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;

import java.util.UUID;

public class DiaryWriteActivity extends BaseActivity {
	DbController database;
	private AppPreferences settings;
	/**
	 * Receives setBookDiary's result, and message 1 when saveDiary throws during upload.
	 */
	private Handler syncHandler = new DiaryWriteHandler(this);

	// data
	private BookInfo book;
	BookItem diary;
	boolean isEditMode;

	// UI
	TextView titleView;
	Button selectButton;
	EditText contentsEdit;

	// Business Logic
	final void cancelWrite() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The text is prefilled only when both the book and the entry are present, so an entry whose
	 * book is gone opens with empty title and text. In edit mode the select button is hidden, so
	 * an entry's book cannot be changed.
	 */
	private void showBook() {
		if (book != null) {
			titleView.setText(book.getTitle());
			if (isEditMode) {
				contentsEdit.setText(diary.getDisplayName());
			}
		}
		if (isEditMode) {
			selectButton.setVisibility(View.INVISIBLE);
		} else {
			selectButton.setVisibility(View.VISIBLE);
			selectButton.setOnClickListener(new DiaryWriteClickListener(this));
		}
	}

	final void saveDiary() {
		// The book is checked before the text, so a missing book is reported even when the text is
		// also empty.
		if (book == null) {
			showDialog(0);
		} else if (StringUtil.isEmpty(contentsEdit.getText().toString())) {
			showDialog(1);
		} else {
			// These fields are set only on creation and stay as they are on edits: a random UUID
			// as id, the book id, the book's title kept for when the book leaves the shelf, the
			// creation time, and the month key derived from that time.
			if (!isEditMode) {
				diary.setTitle(UUID.randomUUID().toString());
				diary.setStartTime(book.getBookId());
				diary.setCount(0);
				diary.setName(book.getTitle());
				diary.setLink(DateUtil.formatNow());
				diary.setCurrency(DateUtil.formatWith(BookItem.monthFormat,
						diary.getLink()));
				diary.setQuantity(0);
			}
			// The text and the last-saved time change on every save, whether new or edited.
			diary.setDisplayName(contentsEdit.getText().toString());
			diary.setNote(DateUtil.formatNow());

			if (isEditMode) {
				database.openDatabase();
				database.updateDiary(diary);
				database.close();

				// The detail screen reloads the entry only when this extra is present.
				Intent modifyIntent = new Intent();
				modifyIntent.putExtra("DIARY_ID", diary.getId());
				setResult(RESULT_OK, modifyIntent);
			} else {
				database.openDatabase();
				database.insertDiary(diary);
				database.close();

				// A new entry returns OK without an intent. The list screen only checks resultCode
				// and the request code.
				setResult(RESULT_OK);
			}

			// The row is already in the database before upload is tried, and outside service mode
			// the screen closes straight after the local write.
			try {
				// 서비스 모드이면 서버에 반영한다.
				if (settings.isServiceMode()) {
					new EbookApiClient(this).setBookDiary(syncHandler, diary,
							book, isEditMode, false);
				} else {
					finish();
				}
			} catch (Exception e) {
				// In service mode the screen stays open until syncHandler handles the reply or
				// this failure message.
				syncHandler.sendEmptyMessage(1);
			}
		}
	}

	// UI Management
	/*
	 * (non Java-doc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}
		// Request 100 is the book picker. It returns a long BOOK_ID, and -1 stands in when the
		// extra is missing.
		if (requestCode == 100) {
			if (data.hasExtra("BOOK_ID")) {
				database.openDatabase();
				book = database.getBookById(data.getLongExtra("BOOK_ID", -1));
				database.close();
				showBook();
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
		setContentView(R.layout.activity_diary_write);
		database = new DbController(this);
		settings = new AppPreferences(this);

		// -1 means no book was preselected. Only ids of 0 or more are looked up, so 0 is treated
		// as a real id.
		long bookId = getIntent().getLongExtra("BOOK_ID", -1);
		String diaryId = getIntent().getStringExtra("DIARY_ID");
		Log.i("SRman", "DiaryWriteAct[79] BookID[" + bookId + "]");
		database.openDatabase();
		if (bookId >= 0) {
			book = database.getBookById(bookId);
		}
		if (!StringUtil.isEmpty(diaryId)) {
			diary = database.getDiaryById(diaryId);
		}
		database.close();
		Log.i("SRman", "DiaryWriteAct[89] bookInfo[" + book + "]");
		// An id that matches no entry falls back to a new, empty entry instead of failing.
		isEditMode = (diary != null);
		if (!isEditMode) {
			diary = new BookItem();
		}

		titleView = (TextView) findViewById(R.id.textview_title);
		selectButton = (Button) findViewById(R.id.button_select);
		contentsEdit = (EditText) findViewById(R.id.edittext);
		showBook();
	}

	/*
	 * (non Java-doc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		// Ids 0 and 1 are the validation notices from saveDiary. Id 2 is the back-key
		// confirmation. Id 3 reads its message from the bundle key set_diary_failed, so it needs
		// showDialog with a bundle. Other ids yield no dialog.
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.message_empty_book)
					.setPositiveButton(R.string.confirm, null).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.message_empty_contents)
					.setPositiveButton(R.string.confirm, null).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.message_confirm_save)
					.setPositiveButton(R.string.yes, new RetryClickListener(this))
					.setNegativeButton(R.string.no,
							new GrantPermissionClickListener(this))
					.create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setMessage(bundle.getString("set_diary_failed"))
					.setPositiveButton(R.string.confirm, new CloseClickListener(this))
					.create();
			break;
		default:
			dialog = null;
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
		getMenuInflater().inflate(R.menu.activity_diary_write, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non Java-doc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and only opens dialog 2. Other keys return false, leaving them
		// unhandled by this method.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDialog(2);
			break;
		default:
			return false;
		}
		return true;
	}

	/*
	 * (non Java-doc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cancel leaves with RESULT_CANCELED, so callers skip their reload. Complete runs
		// saveDiary, which may keep the screen open for a dialog or the upload.
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			cancelWrite();
			break;
		case R.id.menu_complete:
			saveDiary();
			break;
		default:
			return false;
		}
		return true;
	}
}
