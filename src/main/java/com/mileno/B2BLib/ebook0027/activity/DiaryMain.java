/*
 * Shows the user's diary entries either as a month calendar with a per-day list or as a flat list,
 * remembering the chosen mode in preferences. loadMonth reads one month's entries, groups them by
 * day into diariesByDay and marks those days. showDayDiaries then copies the chosen day's group
 * into dayDiaries, which feeds the calendar's list adapter. In service mode, entries flagged for
 * insert or delete are sent to the server, and syncHandler receives the results. When the write or
 * detail screens return OK, the month is reloaded and the sync runs again.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.DiaryAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;
import com.mileno.B2BLib.ebook0027.widget.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateMidnight;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class DiaryMain extends BaseActivity {

    // Preferences
    private AppPreferences settings;
    DbController database;
    /**
     * Handles the replies to getBookDiary and syncBookDiaries.
     */
    private Handler syncHandler = new DiaryHandler(this);

    // Calendar
    private View calendarLayout;
    private TextView monthText;
    private Button prevButton, nextButton;
    CalendarView calendarView;
    private ListView dayListView;
    /**
     * dayAdapter holds this same list, so it is cleared and refilled in place; replacing the
     * object would leave the adapter showing the old one.
     */
    private ArrayList<BookItem> dayDiaries;
    /**
     * Maps day of month to that day's entries for the month last loaded by loadMonth, and no other
     * month.
     */
    private HashMap<Integer, ArrayList<BookItem>> diariesByDay;
    DiaryAdapter dayAdapter;

    private DateTimeFormatter monthFormatter;

    // List
    private View diaryListLayout;
    private ListView diaryListView;
    ArrayList<BookItem> diaryList;
    DiaryAdapter diaryAdapter;

    // Business Logic

    private void setListMode(boolean isList) {
        // The preference stores whether the calendar shows, the opposite of isList. INVISIBLE
        // hides a layout but keeps its space.
        if (isList) {
            settings.setDiaryCalendarShow(false);
            calendarLayout.setVisibility(View.INVISIBLE);
            diaryListLayout.setVisibility(View.VISIBLE);
        } else {
            settings.setDiaryCalendarShow(true);
            calendarLayout.setVisibility(View.VISIBLE);
            diaryListLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the local books, apart from those whose product is 4, and asks the server for their
     * diary entries, with replies going to syncHandler.
     */
    final void syncBooks() {
        database.openDatabase();
        // 종류가 4인 책은 서버에 올리지 않는다.
        ArrayList<BookInfo> books = database
                .queryBooks(null, "product!= 4", null, null, null, null);
        database.close();

        new EbookApiClient(this).getBookDiary(syncHandler, books);
    }

    // UI Management

    private void setupCalendar() {
        dayListView.setAdapter(dayAdapter);
        dayListView.setItemsCanFocus(false);
        dayListView.setOnItemClickListener(new DiaryItemClickListener(this));
        calendarView.setCalendarListener(new CalendarDateListener(this));
        prevButton.setOnClickListener(new DiaryCalendarClickListener(this));
        nextButton.setOnClickListener(new DiaryMainClickListener(this));
    }

    private void setupDiaryList() {
        diaryAdapter.setMode(1);
        diaryListView.setAdapter(diaryAdapter);
        diaryListView.setItemsCanFocus(false);
        diaryListView.setOnItemClickListener(new DiaryItemClickListener2(this));
        // Runs the upload once at startup, so pending local changes are pushed whenever this
        // screen opens.
        loadUnsyncedDiaries();
    }

    private void loadUnsyncedDiaries() {
        try {
            // When logged out, the flat list is emptied and nothing is sent.
            if (!settings.isLoggedIn()) {
                diaryList.clear();
                diaryAdapter.notifyDataSetChanged();
                return;
            }

            // Outside service mode nothing is queried or sent, and the list keeps its contents.
            if (settings.isServiceMode()) {
                database.openDatabase();
                // Picks entries flagged for deletion or insertion, newest first, so only local
                // changes the server has not yet seen are uploaded.
                ArrayList<BookItem> unsyncedDiaries = database.queryDiaries(null, "diary_delete_flag = 1"
                        + " or " + "diary_insert_flag = 1", null, null, null, "created_time"
                        + " DESC");
                database.close();
                new EbookApiClient(this).syncBookDiaries(syncHandler, unsyncedDiaries);
            }
        } catch (Exception e) {
        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        // Both the write and detail screens return here. The calendar's current month and day are
        // reloaded from the database before the upload, so new or edited entries appear even if
        // the server call fails.
        if (requestCode == 90
                || requestCode == 91) {
            loadMonth(calendarView.getCurrentDate());
            showDayDiaries(calendarView.getCurrentDate());
            // 업데이트된 문서들만 동기화를 진행.
            loadUnsyncedDiaries();
        }
    }
    
    // System Specific

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SRman", "DiaryMain");
        setContentView(R.layout.fragment_diary);

        // Basic entities setup
        database = new DbController(this);
        settings = new AppPreferences(this);

        // Manage calendar items
        calendarLayout = findViewById(R.id.layout_diary_calendar);
        monthText = (TextView) findViewById(R.id.textview_month);
        prevButton = (Button) findViewById(R.id.button_prev);
        nextButton = (Button) findViewById(R.id.button_next);
        calendarView = (CalendarView) findViewById(R.id.calendar);
        dayListView = (ListView) findViewById(R.id.listview_in_diary_calendar);
        dayDiaries = new ArrayList<BookItem>();
        diariesByDay = new HashMap<Integer, ArrayList<BookItem>>();
        dayAdapter = new DiaryAdapter(this, dayDiaries);

        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        builder.appendYear(4, 4);
        // Builds a month title from a four-digit year, the localized year word and a space, then
        // the unpadded month number (March gives 3), the localized month word and a space.
        builder.appendLiteral(getString(R.string.year) + " ");
        builder.appendMonthOfYear(1);
        builder.appendLiteral(getString(R.string.month) + " ");
        monthFormatter = builder.toFormatter();

        // setup diary list
        diaryListLayout = findViewById(R.id.layout_diary_list);
        diaryListView = (ListView) findViewById(R.id.listview_in_diary_list);
        diaryList = new ArrayList<BookItem>();
        diaryAdapter = new DiaryAdapter(this, diaryList);

        setupCalendar();
        setupDiaryList();

        // Restores the saved mode. The flag is inverted because setListMode takes "is list" and
        // the preference stores "calendar shown".
        setListMode(!settings.isDiaryCalendarShow());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragment_diary, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_write:
                ActivityNavigator.openDiaryWriteById(this, 0L);
                break;
            default:
                return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        calendarView.setCurrentDate(null);
    }

    // Business Logic

    final void showDayDiaries(DateMidnight dm) {
        // Only the day of the month is used, so this depends on diariesByDay having been filled by
        // loadMonth for the same month. Entries on day 7 of the loaded month come back for the 7th
        // of any month passed in.
        dayDiaries.clear();
        int day = dm.getDayOfMonth();
        if (diariesByDay.containsKey(day)) {
            dayDiaries.addAll(diariesByDay.get(day));
        }
        dayAdapter.notifyDataSetChanged();
    }

    final void loadMonth(DateMidnight dm) {
        // Old groups and day marks are cleared first, so days from the previous month do not stay
        // marked.
        diariesByDay.clear();
        calendarView.hideAllMarks();

        // The date becomes a string, and is then formatted twice: once for the heading, and once
        // with BookItem.monthFormat into the same month key that DiaryWriteActivity stores with
        // setCurrency when an entry is created.
        String monthKey = DateUtil.format(dm.toDateTime());
        monthText.setText(DateUtil.formatWith(monthFormatter, monthKey));

        database.openDatabase();
        ArrayList<BookItem> diaries = database.getDiariesByGroupKey(DateUtil.formatWith(BookItem.monthFormat,
                monthKey));
        database.close();
        for (BookItem diary : diaries) {
            // getLink holds the creation time, set only when an entry is first saved, so an edited
            // entry stays on the day it was written.
            DateMidnight dateMidnight = DateUtil.parse(diary.getLink()).toDateMidnight();
            int day = dateMidnight.getDayOfMonth();
            ArrayList<BookItem> dayDiaries = diariesByDay.get(day);
            // The first entry for a day creates its group and marks the day once. With three
            // entries on day 12 there is one selectDay(12) call and a group of three.
            if (dayDiaries == null) {
                dayDiaries = new ArrayList<BookItem>();
                diariesByDay.put(day, dayDiaries);
                calendarView.selectDay(day);
            }
            dayDiaries.add(diary);
        }

    }
}
