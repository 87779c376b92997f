/*
 * Lists either diary entries or visible books, chosen by the VIEW_CODE intent extra. Code 60 shows
 * diary items with BookSelectListener, and 90 shows books with SearchItemClickListener. onCreate
 * builds the adapter for the mode, binds it and then loads books. finishWithBook returns a chosen
 * book's id to the caller.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.BookItemAdapter;
import com.mileno.B2BLib.ebook0027.a.BookListAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

	private DbController dbHelper;
	private ListView listView;
    
    BookListAdapter bookAdapter;
    private ArrayList<BookInfo> bookList;

    BookItemAdapter itemAdapter;
    private ArrayList<BookItem> itemList;

	/**
	 * VIEW_CODE from the intent, -1 when the extra is absent; only 60 and 90 bind an adapter and a
	 * click listener.
	 */
	private int viewCode;

	/**
	 * Must run after the adapter for the mode exists; any other code, such as -1, leaves the
	 * ListView without an adapter.
	 */
	private void bindListAdapter() {
		switch (viewCode) {
			case 60:
				itemAdapter.setMode(0);
				listView.setAdapter(itemAdapter);
				listView.setOnItemClickListener(new BookSelectListener(this));
                break;
            case 90:
                listView.setAdapter(bookAdapter);
                listView.setOnItemClickListener(new SearchItemClickListener(this));
                break;
		}
	}

    private void loadBooks() {

        // Each call appends the query result to the existing list, so the list is not cleared
        // between calls.
        if(bookList ==null) {
            bookList = new ArrayList<BookInfo>();
            bookAdapter = new BookListAdapter(this, bookList);
        }

        dbHelper.openDatabase();
        // Only books whose hidden column is 0 are listed.
        ArrayList<BookInfo> books = dbHelper.queryBooks(null, "hidden = 0", null, null, null, null);
        bookList.addAll(books);
        dbHelper.close();
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * The diary entries listed for view code 60, newest first. Entries waiting for deletion on the
     * server are left out, as in DiaryMain's list.
     */
    private void loadDiaries() {
        dbHelper.openDatabase();
        itemList.addAll(dbHelper.queryDiaries(null, "diary_delete_flag!= 1", null, null, null,
                "created_time DESC"));
        dbHelper.close();
        itemAdapter.notifyDataSetChanged();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setContentView(R.layout.main);
		setContentView(R.layout.activity_search);
		viewCode = getIntent().getIntExtra("VIEW_CODE", -1);

		dbHelper = new DbController(this);

        listView = (ListView) findViewById(R.id.listview);

        // Any code other than 60, including -1 and 90, gets the book list; diaries are only
        // created and loaded for 60.
        if(viewCode != 60) {
            bookList = new ArrayList<BookInfo>();
            bookAdapter = new BookListAdapter(this, bookList);
        } else {
            itemList = new ArrayList<BookItem>();
            itemAdapter = new BookItemAdapter(this, itemList);
            loadDiaries();
        }

        bindListAdapter();
        loadBooks();
    }
    
    /**
     * Sets RESULT_OK with the chosen book's id under BOOK_ID and closes, so the caller receives
     * the id in onActivityResult.
     */
    void finishWithBook(BookInfo item) {
        Intent intent = new Intent();
        intent.putExtra("BOOK_ID", item.getBookId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
