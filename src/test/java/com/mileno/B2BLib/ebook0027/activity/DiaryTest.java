/*
 * Exercises the reading diary screens against a local BookServer. Each test starts the server on a
 * free port, registers reader1's device for an auth key, points the host URL and logged-in user at
 * the server, and stores book 1001. Entries are written straight to the database with an insert
 * flag (quantity) and a delete flag (available), and server-side entries are made with
 * set_book_diary posts. The tests then open DiaryMain, DiaryWriteActivity,
 * DiaryDetailInfoActivity, SearchActivity or OriginalImageActivity and use settle to wait for
 * background syncs and requests, then check both the database and get_book_diary replies.
 * ManagedDialogShadow handles the managed dialogs.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static com.mileno.B2BLib.ebook0027.TestBooks.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.ManagedDialogShadow;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;
import com.mileno.B2BLib.ebook0027.server.BookServer;
import com.mileno.B2BLib.ebook0027.widget.CalendarView;
import com.mileno.B2BLib.ebook0027.widget.ZoomableImageView;

import org.joda.time.DateMidnight;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/** Reading diary: calendar and list, writing, detail, the entry list, the image viewer, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class DiaryTest {
    /**
     * A due date far past any test run, used for every stored book.
     */
    private static final String FUTURE = "2099-01-31 23:59:59";

    private BookServer server;
    private Context app;
    private AppPreferences prefs;
    private String key;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() then carries it for every post.
        server = BookServer.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Registration must come first, because its auth key is what the app's preferences and the
        // helper requests send.
        key = TestBooks.register(server);
        prefs.setAuthKey(key);
        prefs.setHostUrl(server.baseUrl());
        prefs.setLoginedUserId(1L);
        BookInfo b = TestBooks.book(1001, "epub", new File(app.getFilesDir(), "b.epub"), FUTURE);
        b.setSeries("jpg"); // the cover's extension, as the download stores it
        TestBooks.save(app, b);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and state before the next test.
        server.stop();
    }

    @Test
    public void diaryMainShowsTheMonthSyncsAndOpensTheWriteScreen() throws Exception {
        // 10:00 today puts the entries on today's cell of the month shown at open.
        String today = new DateMidnight().toString("yyyy-MM-dd") + " 10:00:00";
        diary("new", today, 1, 0);                         // not yet on the server
        diary("gone", today, 0, 1);                        // deleted here, still on the server
        // The server also gets "gone", so the sync has a server-side entry to delete.
        post("set_book_diary", "auth_key=" + key + "&book_id=1001&diary_id=gone&diary_type=note");
        DiaryMain a = Robolectric.buildActivity(DiaryMain.class).setup().get();
        idle();

        DateMidnight now = new DateMidnight();
        // The month header reads year + "년 " + month + "월 ", with a trailing space.
        assertEquals(now.getYear() + "년 " + now.getMonthOfYear() + "월 ", text(a, R.id.textview_month));
        assertEquals(View.VISIBLE, cell(a.calendarView, now.getDayOfMonth()).findViewById(R.id.imageview).getVisibility());
        assertEquals(1, a.dayAdapter.getCount());          // today's entry; the deleted one is left out
        // Next shows the first day of the following month, which has no entries; previous returns
        // to the first of the current month.
        a.findViewById(R.id.button_next).performClick();
        assertEquals(now.plusMonths(1).withDayOfMonth(1), a.calendarView.getCurrentDate());
        assertEquals(0, a.dayAdapter.getCount());
        a.findViewById(R.id.button_prev).performClick();
        assertEquals(now.withDayOfMonth(1), a.calendarView.getCurrentDate());

        // Sync on open: the new entry is sent, the deleted one removed on the server, then the list reloads.
        settle(() -> diary("gone") == null && diary("new").getQuantity() == 0 && a.diaryList.size() == 1);
        assertTrue(get("get_book_diary", "book_id=1001&diary_type=note").contains("<diary_id>new</diary_id>"));
        assertFalse(get("get_book_diary", "book_id=1001&diary_type=note").contains("gone"));

        // Write with no book chosen passes BOOK_ID -1 and request code 90, so DiaryMain gets the
        // result back.
        shadowOf(a).clickMenuItem(R.id.menu_write);
        ShadowActivity.IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DiaryWriteActivity.class.getName(), write.intent.getComponent().getClassName());
        assertEquals(-1L, write.intent.getLongExtra("BOOK_ID", 0));
        assertEquals(90, write.requestCode);

        // With the calendar preference off, DiaryMain opens on the list layout and keeps the
        // calendar INVISIBLE.
        prefs.setDiaryCalendarShow(false);
        DiaryMain list = Robolectric.buildActivity(DiaryMain.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_diary_list).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.layout_diary_calendar).getVisibility());
        settle(() -> list.diaryAdapter.getCount() == 1);
    }

    @Test
    public void monthGridCoversWholeWeeksAndMarksTheDaysWithEntries() throws Exception {
        // Service mode off for this test; only the locally stored entries are used.
        prefs.setServiceMode(false);
        diary("feb14", "2015-02-14 15:30:00", 0, 0);
        diary("feb20", "2015-02-20 08:00:00", 0, 1);       // waiting for deletion: not marked
        DiaryMain a = Robolectric.buildActivity(DiaryMain.class).setup().get();
        CalendarView cal = a.calendarView;

        cal.setCurrentDate(new DateMidnight(2015, 2, 10)); // Sun 1 .. Sat 28: four rows
        // 1 Feb 2015 is a Sunday, so it fills cell (0,0) and the 28 days end exactly on row 3.
        assertEquals(4, cal.getChildCount());
        assertEquals("1", dayText(cal, 0, 0));
        assertEquals(View.VISIBLE, cell(cal, 14).findViewById(R.id.imageview).getVisibility());
        assertEquals(View.INVISIBLE, cell(cal, 20).findViewById(R.id.imageview).getVisibility());
        // The current date is the 10th, which has no entry; clicking the 14th selects that day and
        // loads its entry.
        assertEquals(0, a.dayAdapter.getCount());
        cell(cal, 14).performClick();
        assertEquals(new DateMidnight(2015, 2, 14), cal.getCurrentDate());
        assertEquals(1, a.dayAdapter.getCount());
        assertEquals("Text feb14", ((BookItem) a.dayAdapter.getItem(0)).getDisplayName());

        cal.setCurrentDate(new DateMidnight(2025, 3, 5));  // Sat 1 .. Mon 31: from Sun Feb 23, six rows
        // 1 Mar 2025 is a Saturday, offset 6, so the 31st falls at index 36, row 5. The first row
        // starts on 23 Feb, and the last cell (5,6) is 5 April.
        assertEquals(6, cal.getChildCount());
        assertEquals("23", dayText(cal, 0, 0));
        assertEquals("5", dayText(cal, 5, 6));
        // The 14th of March 2025 has no entry, so its marker is hidden.
        assertEquals(View.INVISIBLE, cell(cal, 14).findViewById(R.id.imageview).getVisibility());
    }

    @Test
    public void writeRefusesEmptyInputSavesAndEdits() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity acts as the caller so that ActivityNavigator's intent can be captured
        // and replayed.
        ActivityNavigator.openDiaryWriteById(caller, 0L);
        DiaryWriteActivity w = Robolectric.buildActivity(DiaryWriteActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(w).clickMenuItem(R.id.menu_complete);
        // Completing before a book is chosen shows the empty-book alert.
        assertEquals(app.getString(R.string.message_empty_book), message());

        // Pick the book in the picker (SearchActivity, VIEW_CODE 90).
        w.findViewById(R.id.button_select).performClick();
        Intent pick = shadowOf(w).getNextStartedActivity();
        assertEquals(90, pick.getIntExtra("VIEW_CODE", 0));
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
        ListView books = s.findViewById(R.id.listview);
        // Tapping the first book finishes the picker with a result intent, which receiveResult
        // hands back to the write screen as RESULT_OK.
        books.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("Book 1001", text(w, R.id.textview_title));

        shadowOf(w).clickMenuItem(R.id.menu_complete);
        // With a book chosen but no text, complete shows the empty-contents alert, while the back
        // key asks whether to save.
        assertEquals(app.getString(R.string.message_empty_contents), message());
        w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.message_confirm_save), message());

        w.contentsEdit.setText("First note");
        shadowOf(w).clickMenuItem(R.id.menu_complete);
        settle(w::isFinishing);                           // the server took it (set_book_diary)
        BookItem saved = w.diary;
        // The title holds the entry's id. After the server accepts it, the insert flag is 0, and
        // the currency field holds today's "yyyy-MM".
        assertEquals(0, diary(saved.getTitle()).getQuantity());
        assertEquals("First note", diary(saved.getTitle()).getDisplayName());
        assertEquals(new DateMidnight().toString("yyyy-MM"), diary(saved.getTitle()).getCurrency());
        assertTrue(get("get_book_diary", "book_id=1001&diary_type=note").contains("First note"));

        // Edit: the text is filled in, the book cannot be changed.
        ActivityNavigator.openDiaryWriteForBookAndEntry(caller, TestBooks.load(app, 1001), saved);
        DiaryWriteActivity e = Robolectric.buildActivity(DiaryWriteActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("First note", e.contentsEdit.getText().toString());
        // In edit mode the select button is INVISIBLE, so the book cannot be changed.
        assertEquals(View.INVISIBLE, e.findViewById(R.id.button_select).getVisibility());
        e.contentsEdit.setText("Changed note");
        shadowOf(e).clickMenuItem(R.id.menu_complete);
        settle(e::isFinishing);
        assertEquals("Changed note", diary(saved.getTitle()).getDisplayName());
        // The edit finishes with a result that carries DIARY_ID.
        assertTrue(shadowOf(e).getResultIntent().hasExtra("DIARY_ID"));
    }

    @Test
    public void writeFailureKeepsTheEntryFlaggedForTheNextSync() throws Exception {
        prefs.setHostUrl("http://127.0.0.1:9/apps/");    // nothing listens
        Intent intent = new Intent(app, DiaryWriteActivity.class).putExtra("BOOK_ID", 1001L);
        DiaryWriteActivity w = Robolectric.buildActivity(DiaryWriteActivity.class, intent).setup().get();
        w.contentsEdit.setText("Offline note");
        shadowOf(w).clickMenuItem(R.id.menu_complete);
        settle(() -> app.getString(R.string.message_communication_fail).equals(message()));
        // Quantity 1 means the entry is still unsent, so the next sync picks it up; confirming the
        // failure alert closes the write screen.
        assertEquals(1, diary(w.diary.getTitle()).getQuantity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(w.isFinishing());
    }

    @Test
    public void detailShowsTheEntryOpensTheBookSharesAndDeletes() throws Exception {
        diary("d1", "2015-02-14 15:30:00", 0, 0);
        // The entry exists both locally and on the server, so the delete below can succeed on both
        // sides.
        post("set_book_diary", "auth_key=" + key + "&book_id=1001&diary_id=d1&diary_type=note");
        DiaryDetailInfoActivity d = detail("d1");
        assertEquals("Book 1001", text(d, R.id.textview_title));
        assertEquals("Author 1001", text(d, R.id.textview_author));
        // The stored time is shown as "yyyy. MM. dd HH:mm".
        assertEquals("2015. 02. 14 15:30", text(d, R.id.textview_time));
        assertEquals("Text d1", text(d, R.id.textview_contents));
        for (int id : new int[] { R.id.textview_title, R.id.textview_author, R.id.textview_time, R.id.button_view,
                R.id.textview_contents, R.id.button_share, R.id.button_twitter, R.id.button_delete }) {
            View v = d.findViewById(id);                   // wholly on the (phone-sized) screen
            Rect shown = new Rect();
            // A view is wholly on screen when its global visible rect has its full width and
            // height.
            assertTrue(v.getGlobalVisibleRect(shown) && v.getWidth() > 0
                    && shown.width() == v.getWidth() && shown.height() == v.getHeight());
        }

        d.findViewById(R.id.button_view).performClick();
        Intent viewer = shadowOf(d).getNextStartedActivity();
        assertEquals(EpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1001L, viewer.getLongExtra("BOOK_ID", 0));

        d.findViewById(R.id.button_share).performClick();
        // Share goes through a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://books.example/apps/books/book_info.php?bookcd=B1001", share.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.button_twitter).performClick();
        Intent twitter = shadowOf(d).getNextStartedActivity();
        assertEquals(TwitterCon.class.getName(), twitter.getComponent().getClassName());
        // TwitterCon starts an ACTION_VIEW whose text parameter is "title - author" and finishes
        // itself.
        TwitterCon t = Robolectric.buildActivity(TwitterCon.class, twitter).setup().get();
        Intent tweet = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("Book 1001 - Author 1001", tweet.getData().getQueryParameter("text"));
        assertTrue(t.isFinishing());

        shadowOf(d).clickMenuItem(R.id.menu_modify);
        Intent modify = shadowOf(d).getNextStartedActivity();
        assertEquals(DiaryWriteActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals("d1", modify.getStringExtra("DIARY_ID"));

        d.findViewById(R.id.button_delete).performClick();
        assertEquals(app.getString(R.string.message_confirm_delete), message());
        // After the confirmation the entry is deleted on the server and then locally, and the
        // detail screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(d::isFinishing);
        assertNull(diary("d1"));
        assertFalse(get("get_book_diary", "book_id=1001&diary_type=note").contains("d1"));

        // The server does not know the entry (404): it stays, flagged for deletion, out of the lists.
        diary("d2", "2015-02-15 09:00:00", 0, 0);
        DiaryDetailInfoActivity d2 = detail("d2");
        shadowOf(d2).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(d2::isFinishing);
        // Available 1 is the delete flag; it is what keeps the entry out of the calendar and the
        // entry list.
        assertEquals(1, diary("d2").getAvailable());
    }

    @Test
    public void entryStoredOnlyOnTheServerReachesTheCalendar() throws Exception {
        String today = new DateMidnight().toString("yyyy-MM-dd") + " 10:00:00";
        // The quotation and draft both carry the text, and create_date is URL-encoded today at
        // 10:00, so the entry lands on today's cell.
        post("set_book_diary", "auth_key=" + key + "&book_id=1001&book_detail_id=B1001&diary_id=tablet&diary_type=note"
                + "&quotation=From+a+tablet&draft=From+a+tablet&create_date=" + URLEncoder.encode(today, "UTF-8"));
        ActivityController<DiaryMain> c = Robolectric.buildActivity(DiaryMain.class).setup();
        settle(() -> c.get().dayAdapter.getCount() == 1);  // the sync stored it; the calendar shows it
        assertEquals(View.VISIBLE, cell(c.get().calendarView, new DateMidnight().getDayOfMonth())
                .findViewById(R.id.imageview).getVisibility());
        // The display name comes from the server's text, and the name from book 1001's stored
        // title.
        assertEquals("From a tablet", ((BookItem) c.get().dayAdapter.getItem(0)).getDisplayName());
        assertEquals("Book 1001", ((BookItem) c.get().dayAdapter.getItem(0)).getName());
    }

    @Test
    public void anUnsentEntryOfAReturnedBookDoesNotStopTheSync() throws Exception {
        diary("left", "2015-02-14 15:30:00", 1, 0);      // written here, not yet on the server
        DbController db = new DbController(app);
        db.openDatabase();
        db.deleteBook(1001);                               // returned: the book left the shelf
        db.close();
        // Book 1002 is still on the shelf and has a server entry, "tablet", which the sync can
        // only store by going on past "left".
        TestBooks.save(app, TestBooks.book(1002, "epub", new File(app.getFilesDir(), "c.epub"), FUTURE));
        post("set_book_diary", "auth_key=" + key + "&book_id=1002&diary_id=tablet&diary_type=note"
                + "&draft=From+a+tablet&create_date=2015-02-14+10%3A00%3A00");
        Robolectric.buildActivity(DiaryMain.class).setup();
        settle(() -> diary("tablet") != null);             // the sync went on to fetch the server's entries
        assertEquals(1, diary("left").getQuantity());      // kept, still to be sent
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void entryOfABookNoLongerOnTheShelfDrawsRefusesTheBookAndDeletes() throws Exception {
        diary("left", "2015-02-14 15:30:00", 0, 0);
        post("set_book_diary", "auth_key=" + key + "&book_id=1001&diary_id=left&diary_type=note");
        DbController db = new DbController(app);
        db.openDatabase();
        db.deleteBook(1001);                               // returned: the book left the shelf
        db.close();
        DiaryDetailInfoActivity d = detail("left");
        assertEquals("Book 1001", text(d, R.id.textview_title));
        assertEquals("Text left", text(d, R.id.textview_contents));
        View root = d.getWindow().getDecorView();          // the lock image decodes at its box's size
        // Drawing the laid-out window into a bitmap of the same size runs every view's draw, so
        // any image decoding fails here if it fails at all.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

        // For a book no longer on the shelf, view, share and Twitter each show the book-canceled
        // alert and start nothing.
        for (int id : new int[] { R.id.button_view, R.id.button_share, R.id.button_twitter }) {
            d.findViewById(id).performClick();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shown.isShowing());
            assertEquals(app.getString(R.string.message_book_canceled), message());
            shown.dismiss();
            assertNull(shadowOf(d).getNextStartedActivity());
        }

        // Deletion still reaches both the server and the database when the book is gone.
        d.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(d::isFinishing);
        assertNull(diary("left"));
        assertFalse(get("get_book_diary", "book_id=1001&diary_type=note").contains("left"));
    }

    @Test
    public void entryListShowsTheEntriesAndOpensTheDetail() throws Exception {
        diary("e1", "2015-02-14 15:30:00", 0, 0);
        diary("e2", "2015-03-01 09:00:00", 0, 0);
        diary("e3", "2015-03-02 09:00:00", 0, 1);
        // VIEW_CODE 60 makes SearchActivity list diary entries. e3 carries the delete flag, so
        // only two rows appear, and the newer e2 (1 March) comes before e1.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("VIEW_CODE", 60);
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = s.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Text e2", ((TextView) row.findViewById(R.id.textview_contents)).getText().toString());
        assertEquals("2015. 03. 01 09:00", ((TextView) row.findViewById(R.id.textview_time)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(DiaryDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e2", detail.getStringExtra("DIARY_ID"));
        // Opening an entry starts its detail with DIARY_ID and finishes the list.
        assertTrue(s.isFinishing());
    }

    @Test
    public void originalImageIsShownAndReleasedOnClose() throws Exception {
        File png = new File(app.getFilesDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40×30 PNG, so the width the viewer reports can be checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, OriginalImageActivity.class).putExtra("IMAGE_PATH", png.getPath());
        ActivityController<OriginalImageActivity> c = Robolectric.buildActivity(OriginalImageActivity.class, intent).setup();
        ZoomableImageView view = c.get().findViewById(R.id.imageView);
        // The viewer's bitmap is a private field, read by reflection.
        Bitmap shown = ReflectionHelpers.getField(view, "bitmap");
        assertNotNull(shown);
        assertEquals(40, shown.getWidth());
        c.pause().stop().destroy();
        // Destroying the activity recycles the bitmap and clears the field.
        assertTrue(shown.isRecycled());
        assertNull(ReflectionHelpers.getField(view, "bitmap"));
    }

    @Test
    public void twentyOverlappingRequestsEachGetTheirOwnWholeReply() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Books 2000 to 2019 each get one server entry, s0 to s19, all sharing one file path.
            TestBooks.save(app, TestBooks.book(2000 + i, "epub", new File(app.getFilesDir(), "b.epub"), FUTURE));
            post("set_book_diary", "auth_key=" + key + "&book_id=" + (2000 + i) + "&diary_id=s" + i + "&diary_type=note"
                    + "&draft=Entry+" + i + "&create_date=2015-02-14+15%3A30%3A00");
        }
        Robolectric.buildActivity(DiaryMain.class).setup();
        // DiaryMain asks for each book's entries at once (get_book_diary); each whole reply brings its book's entry.
        settle(() -> IntStream.range(0, 20).allMatch(i -> diary("s" + i) != null));
    }

    // ---- helpers ----

    private DiaryDetailInfoActivity detail(String id) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openDiaryDetail builds the intent from the stored entry; the captured intent then starts
        // the real detail screen.
        ActivityNavigator.openDiaryDetail(caller, diary(id));
        return Robolectric.buildActivity(DiaryDetailInfoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Stores an entry of book 1001 as DiaryWriteActivity stores one. */
    private void diary(String id, String created, int insertFlag, int deleteFlag) {
        // Field use as the tests read it: title is the id, startTime is the book id, name is the
        // book title, displayName is the text, link and note are the creation time, and currency
        // is its "yyyy-MM" prefix (e.g. "2015-02").
        BookItem d = new BookItem();
        d.setTitle(id);
        d.setStartTime(1001);
        d.setName("Book 1001");
        d.setDisplayName("Text " + id);
        d.setLink(created);
        d.setNote(created);
        d.setCurrency(created.substring(0, 7));
        // Insert flag: 1 means not yet on the server, 0 means sent. Delete flag: 1 means waiting
        // for server deletion.
        d.setQuantity(insertFlag);
        d.setAvailable(deleteFlag);
        DbController db = new DbController(app);
        db.openDatabase();
        db.insertDiary(d);
        db.close();
    }

    private BookItem diary(String id) {
        DbController db = new DbController(app);
        db.openDatabase();
        try {
            // Returns null when no entry has this id, which the deletion checks rely on.
            return db.getDiaryById(id);
        } finally {
            db.close();
        }
    }

    /** The cell of a day of the shown month. */
    private static View cell(CalendarView cal, int day) {
        DateMidnight first = cal.getCurrentDate().withDayOfMonth(1);
        // Joda numbers days 1=Mon to 7=Sun, so %7 makes Sunday column 0. For 1 Mar 2025 (Saturday,
        // 6), day 14 gives index 6+13=19, which is row 2, column 5.
        int index = first.getDayOfWeek() % 7 + day - 1;
        return ((ViewGroup) cal.getChildAt(index / 7)).getChildAt(index % 7);
    }

    private static String dayText(CalendarView cal, int row, int col) {
        View cell = ((ViewGroup) cal.getChildAt(row)).getChildAt(col);
        return ((TextView) cell.findViewById(R.id.textview)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet; otherwise the message as a string.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queries are also form POSTs, with the registered auth key put in front of the given fields.
     */
    private String get(String name, String form) throws IOException {
        return post(name, "auth_key=" + key + "&" + form);
    }

    private String post(String name, String form) throws IOException {
        return TestBooks.post(server.baseUrl() + name, form);
    }
}
