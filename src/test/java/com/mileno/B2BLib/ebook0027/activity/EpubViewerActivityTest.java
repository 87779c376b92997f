/*
 * Drives the app's EPUB viewer end to end under Robolectric: each test writes a small generated
 * EPUB and its book row, starts EpubViewerActivity with BOOK_ID, waits until the reader reports
 * pages, then works it through taps, swipes, menus and dialogs and checks the screen, the database
 * and the preferences. ScriptWebView only records the scripts the reader evaluates. Pages walks
 * the view tree, hands each new page load to its WebViewClient and answers each recorded call by
 * invoking the namo_bridge object by reflection. settle and later advance the main looper and pump
 * Pages in turn, so page answers and posted work interleave as they would on a device. Every
 * started activity is kept in opened, so tearDown can destroy whatever a test left running.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.*;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.d.NoteRefPopup;
import com.mileno.B2BLib.ebook0027.d.PagePopup;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.dialog.*;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.TocItem;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

/**
 * The app's own EPUB viewer opened as the library opens it (BOOK_ID of a stored plain EPUB), job by
 * job. Robolectric's WebView runs no script, so Pages plays the engine's pages: it hands each load
 * (a reload too) to the page's WebViewClient and answers the reader's namo.executeFunction calls
 * through the namo_bridge object as assets/namoepubviewer/javascript/default.js does, reading each
 * page's text from the engine's own content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EpubViewerActivityTest.ScriptWebView.class, EpubViewerActivityTest.DialogActivity.class})
public class EpubViewerActivityTest {
    // Reported as the page count of every chapter by finishLoad and by the style replies; with two
    // linear chapters the book totals 2 * PAGES = 6, and calculateCfiPages maps text offsets into
    // 1..PAGES.
    static final int PAGES = 3; // columns per chapter

    /** Keeps every script the reader evaluates, and lets the engine size its page views. */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        /**
         * Filled in call order and drained from the front by Pages.pump; the ValueCallback is
         * never invoked, so the reader only ever hears back through the bridge's onCallback.
         */
        final List<String> scripts = new ArrayList<String>();

        /**
         * Records the script and does nothing else, which leaves every reply to Pages.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, realView).setFrame(left, top, right, bottom);
        }
    }

    // Reflector accessor for View; @Direct routes the call past the shadow, so
    // ScriptWebView.setFrame does not call itself again.
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** The stock shadow builds managed dialogs with onCreateDialog(id) only; Android passes the args. */
    @Implements(Activity.class)
    public static class DialogActivity extends ShadowActivity {
        /**
         * Runs the real Activity.showDialog, so the framework calls onCreateDialog(id, args) with
         * the Bundle the viewer passed.
         */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
        }
    }

    // Reflector accessor for Activity whose @Direct call reaches the real showDialog rather than
    // this shadow.
    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);
    }

    // The application context, under which the book folders, database and preferences live.
    private Context app;
    // Used both to seed settings before a viewer opens and to read back what the viewer stored.
    private AppPreferences prefs;
    // Shared by every activity of a test; its maps are keyed by WebView, so each page keeps its
    // own load and read-aloud state.
    private final Pages pages = new Pages();
    // Controllers in start order; root() uses the last live one and close() finds one by identity.
    private final List<ActivityController<EpubViewerActivity>> opened = new ArrayList<>();
    // Set only by apiServer; stays null in tests that record no API calls.
    private HttpServer api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
    }

    @After
    public void tearDown() {
        // Activities already closed by a test are skipped, since destroying them a second time is
        // not wanted.
        for (ActivityController<EpubViewerActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                close(c.get()); // leaving the viewer also releases the engine's library
            }
        }
        // Stops the recording server, if one was started, so the next test can start its own.
        if (api != null) {
            api.stop(0);
        }
    }

    @Test
    public void opensAtTheFirstOrSavedPageSavesOnLeavingAndRefusesAMixedBook() throws Exception {
        // start rather than open, so the cover can be checked before the book has finished
        // opening.
        EpubViewerActivity a = start(store(3001, false, null));
        assertEquals(View.VISIBLE, a.coverLayout.getVisibility());
        ready(a);
        // A fresh book opens at page 1 of the first spine item.
        assertEquals(1, a.reader.getPage());
        assertEquals(0, a.reader.getSpineIndex()); // the first chapter
        // After 1.1 s of looper time the cover has been taken down.
        later(1100);
        assertEquals(View.GONE, a.coverLayout.getVisibility());
        // Only the two linear chapters count: 2 * 3 = 6; the linear="no" side item adds none.
        assertEquals(2 * PAGES, a.reader.getTotalPageCount());

        // Page 3 is still the last page of the first chapter; page 5 is the second page of the
        // second chapter.
        a.reader.goToPage(3); // in the chapter on screen
        settle(() -> a.reader.getPage() == 3);
        a.reader.goToPage(5);
        settle(() -> a.reader.getPage() == 5);
        // Leaving saves the position into the book row: the row read back has "1" in getPriceText,
        // the 6-page total in getLayoutMode, and is marked opened.
        close(a);
        BookInfo saved = db(3001);
        assertEquals("1", saved.getPriceText());
        assertEquals(2 * PAGES, saved.getLayoutMode());
        assertTrue(saved.isOpened());

        // Reopening the same book resumes at the saved page and chapter.
        EpubViewerActivity b = open(3001);
        assertEquals(5, b.reader.getPage());
        assertEquals(1, b.reader.getSpineIndex());

        // The mixed book marks its second chapter pre-paginated; the viewer finishes instead of
        // opening it, and ready returns on isFinishing.
        EpubViewerActivity mixed = open(store(3002, true, null));
        assertTrue(mixed.isFinishing());
    }

    @Test
    public void turnsPagesByTapSwipeAndSliderWithUndoAndAutoHidesTheMenus() throws Exception {
        // Menus hide on their own after a delay, so the test lets 1.1 s pass before tapping.
        EpubViewerActivity a = open(store(3003, false, null));
        later(1100);
        tap(a, 0.9f, 0.5f); // right edge: next page
        assertEquals(2, a.reader.getPage());
        tap(a, 0.1f, 0.5f); // left edge: previous page
        assertEquals(1, a.reader.getPage());
        swipe(a, -0.6f); // a finger moving left: next page
        assertEquals(2, a.reader.getPage());

        assertFalse(a.topMenu.isExpanded());
        tap(a, 0.5f, 0.5f); // the middle shows both menus, which hide again after 3 s
        assertTrue(a.topMenu.isExpanded() && a.bottomMenu.isExpanded());
        // 3.1 s of looper time is past the 3 s auto-hide delay.
        later(3100);
        assertFalse(a.topMenu.isExpanded() || a.bottomMenu.isExpanded());

        View slider = a.findViewById(R.id.layout_bottombar_pageSlider);
        SeekBar seek = slider.findViewById(R.id.seek_page);
        // The listener is taken from the shadow and called around setProgress the way a drag would
        // call it.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        seek.setProgress(0); // page 1
        l.onStopTrackingTouch(seek);
        settle(() -> a.reader.getPage() == 1);
        View undo = slider.findViewById(R.id.button_undo_page);
        assertEquals(View.VISIBLE, undo.getVisibility());
        // The undo button appears after a slider jump and restores the page the jump left, page 2.
        undo.performClick(); // back to the page before the jump
        settle(() -> a.reader.getPage() == 2);
    }

    @Test
    public void listsTheTableOfContentsAndGoesToAnEntry() throws Exception {
        EpubViewerActivity a = open(store(3004, false, null));
        a.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        // The submenu lists the nav document's two entries.
        ListView list = dialog(a, SubmenuDialog2.TAG).getView().findViewById(R.id.list_submenu);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Two", ((TocItem) list.getAdapter().getItem(1)).getTitle());
        // "Two" points at c2.xhtml#s2; the fragment is resolved through calculateFragmentPages,
        // which puts every fragment on page 1.
        shadowOf(list).performItemClick(1);
        settle(() -> a.reader.getSpineIndex() == 1);
        // Choosing an entry closes the submenu.
        assertNull(a.findDialog(SubmenuDialog2.TAG));
    }

    @Test
    public void addsListsGoesToAndClearsBookmarks() throws Exception {
        // Started before the viewer opens, so the viewer's API calls reach the recording server.
        List<String> calls = apiServer();
        EpubViewerActivity a = open(store(3005, false, null));
        // Moves to page 2, so the bookmark records page 2 of the first chapter.
        tap(a, 0.9f, 0.5f);
        a.findViewById(R.id.toggle_topmenu_bookmark).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_bookmark).getVisibility());
        List<BookProgress> stored = bookmarks(3005);
        assertEquals(1, stored.size());
        assertEquals(a.reader.getSpineIndex(), stored.get(0).getChapterIndex());
        assertEquals(2, stored.get(0).getPageNumber());
        // The server is called asynchronously, so the test waits until the recorded list has an
        // entry.
        settle(() -> !calls.isEmpty());
        assertTrue(calls.get(0).startsWith("/set_bookmark.html?") && calls.get(0).contains("book_id=3005"));

        // Back on page 1 the bookmark mark is hidden, since the bookmark belongs to page 2.
        tap(a, 0.1f, 0.5f);
        assertEquals(View.GONE, a.findViewById(R.id.image_bookmark).getVisibility());
        a.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        View menu = dialog(a, SubmenuDialog2.TAG).getView();
        // The radio button switches the same list from the contents to the bookmarks.
        menu.findViewById(R.id.radio_submenu_bookmark).performClick();
        ListView list = menu.findViewById(R.id.list_submenu);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        settle(() -> a.reader.getPage() == 2);

        a.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        menu = dialog(a, SubmenuDialog2.TAG).getView();
        menu.findViewById(R.id.radio_submenu_bookmark).performClick();
        // Delete-all first asks for confirmation in a dialog nested inside the submenu under the
        // tag "bookmark_delete_all".
        menu.findViewById(R.id.button_delete_all).performClick();
        idle();
        BaseDialogFragment confirm = dialog(a, SubmenuDialog2.TAG).findDialogFragment("bookmark_delete_all");
        confirm.getView().findViewById(R.id.button_positive).performClick();
        idle();
        // Confirming clears the stored bookmarks, and the mark goes too.
        assertEquals(0, bookmarks(3005).size());
        assertEquals(View.GONE, a.findViewById(R.id.image_bookmark).getVisibility());
    }

    @Test
    public void searchesTheBookAndGoesToAHit() throws Exception {
        EpubViewerActivity a = open(store(3006, false, null));
        a.findViewById(R.id.button_topmenu_search).performClick();
        idle();
        View d = dialog(a, SearchDialog2.TAG).getView();
        EditText keyword = d.findViewById(R.id.edittext_keyword);
        keyword.setText("apple");
        // The search starts from the keyboard's search action, not from a button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = d.findViewById(R.id.listview_search);
        TextView result = d.findViewById(R.id.text_search_result);
        // "apple" occurs once in each chapter; each chapter's page answers its own search, so the
        // summary text comes to 2.
        settle(() -> result.getText().toString().contains("2"));
        assertEquals(2, list.getAdapter().getCount());
        // The hit's CFI offset is turned into a page through calculateCfiPages: "apple" at offset
        // 9 of the 30-character second chapter gives 1 + 9 * 3 / 30 = page 1.
        shadowOf(list).performItemClick(1); // the hit in the second chapter
        settle(() -> a.reader.getSpineIndex() == 1);
    }

    @Test
    public void previewsAppliesCancelsAndStoresTheStyleSettings() throws Exception {
        EpubViewerActivity a = open(store(3007, false, null));
        a.findViewById(R.id.toggle_topmenu_style).performClick();
        idle();
        View d = dialog(a, SettingDialog.TAG).getView();
        d.findViewById(R.id.button_set_font_size_plus).performClick(); // 1.0 -> 1.25, previewed
        d.findViewById(R.id.radio_set_line_spacing3).performClick(); // 1.6
        d.findViewById(R.id.radio_set_background_color2).performClick(); // theme 1
        SeekBar bright = d.findViewById(R.id.seek_set_brightness);
        // With no value stored the slider starts at 150.
        assertEquals(150, bright.getProgress()); // nothing stored: the default, not 0 (a dimmed screen)
        bright.setProgress(128);
        // The preview changes the window brightness at once: 128 / 255 ≈ 0.502.
        assertEquals(128 / 255f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        // Lets the previewed style and theme calls run until the pages go quiet.
        settle(() -> true);
        d.findViewById(R.id.button_positive).performClick();
        idle();
        BookInfo b = db(3007);
        assertEquals(1.25f, b.getFontSize(), 0.001f);
        assertEquals(1.6f, b.getLineHeight(), 0.001f);
        assertEquals(1, prefs.getEpubViewerTheme());
        assertEquals(128, prefs.getSettingDisplayBright());
        // Applying shows a "setting_change" dialog that closes on its own after 7 s.
        assertNotNull(a.findDialog("setting_change")); // "applying", closed after 7 s
        later(7100);
        assertNull(a.findDialog("setting_change"));

        a.findViewById(R.id.toggle_topmenu_style).performClick();
        idle();
        d = dialog(a, SettingDialog.TAG).getView();
        // Changes made only to be cancelled: a smaller font and brightness 40.
        d.findViewById(R.id.button_set_font_size_minus).performClick();
        ((SeekBar) d.findViewById(R.id.seek_set_brightness)).setProgress(40);
        ActivityController<EpubViewerActivity> c = opened.get(opened.size() - 1);
        // The viewer passes through pause, stop and restart with the dialog still open before the
        // cancel.
        c.pause().stop().restart().start().resume(); // the screen off and on again
        idle();
        d.findViewById(R.id.button_negative).performClick();
        idle();
        // Cancel stores nothing: the font and brightness keep their applied values.
        assertEquals(1.25f, db(3007).getFontSize(), 0.001f);
        assertEquals(128, prefs.getSettingDisplayBright());

        // The dialog that the system brings back with a recreated screen still changes the book.
        a.findViewById(R.id.toggle_topmenu_style).performClick();
        idle();
        // The dialog is restored on the new activity instance, so it is looked up through c.get()
        // from here on.
        c.recreate();
        idle();
        d = dialog(c.get(), SettingDialog.TAG).getView();
        d.findViewById(R.id.button_set_font_size_plus).performClick();
        d.findViewById(R.id.button_positive).performClick();
        idle();
        // One step up from the stored 1.25 gives 1.5, so the restored dialog still changes the
        // book.
        assertEquals(1.5f, db(3007).getFontSize(), 0.001f);
    }

    @Test
    @Config(qualifiers = "land")
    public void readsAloudTwoPagesSideBySideInTheirOrder() throws Exception {
        // Turns off the orientation lock, which is on by default, so the landscape qualifier takes
        // effect.
        prefs.setSettingUseLockViewer(false);
        EpubViewerActivity a = open(store(3012, false, null));
        a.findViewById(R.id.button_topmenu_tts).performClick();
        // In landscape the page load carries nel_tp=true and changePage answers with two pages
        // showing; both chapters are read, first chapter before second.
        settle(() -> shadowOf(a.tts).getSpokenTextList().contains("The cat slept."));
        assertEquals(Arrays.asList("An apple fell.", "The dog ran after it.", "A second apple.", "The cat slept."),
                shadowOf(a.tts).getSpokenTextList().subList(0, 4));
    }

    @Test
    public void locksOrientationReadsAloudWithSpeedAndSleepTimer() throws Exception {
        EpubViewerActivity a = open(store(3008, false, null));
        // The lock starts on; each click flips the preference and the requested orientation
        // together.
        View lock = a.findViewById(R.id.toggle_lock_screen); // locked by default
        lock.performClick();
        assertFalse(prefs.isSettingUseLockViewer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        lock.performClick();
        assertTrue(prefs.isSettingUseLockViewer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());

        a.findViewById(R.id.button_topmenu_tts).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_tts_menu).getVisibility());
        // Each piece is asked for when the last is spoken; at a page's end the next page is turned.
        settle(() -> shadowOf(a.tts).getSpokenTextList().contains("The cat slept."));
        List<String> spoken = shadowOf(a.tts).getSpokenTextList();
        assertEquals("A second apple.", spoken.get(spoken.indexOf("The dog ran after it.") + 1));
        // Reading ran past the first chapter's end into the second.
        assertEquals(1, a.reader.getSpineIndex());
        // One step faster from where reading started gives 1.8, which is shown and stored.
        a.findViewById(R.id.button_tts_speed_fast).performClick();
        assertEquals("1.8", ((TextView) a.findViewById(R.id.text_tts_speed)).getText().toString());
        assertEquals(1.8f, prefs.getTtsSpeed(), 0.001f);

        a.findViewById(R.id.button_topmenu_clock).performClick();
        idle();
        View d = dialog(a, TtsTimerSettingDialog.TAG).getView();
        TimePicker picker = d.findViewById(R.id.timepicker_tts);
        // A timer of 0 h 1 min; the first tick shows 59 s left and one more second shows 58.
        picker.setCurrentHour(0);
        picker.setCurrentMinute(1);
        d.findViewById(R.id.button_tts_start).performClick();
        idle();
        TextView timer = a.findViewById(R.id.text_topmenu_tts);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("00:00:59", timer.getText().toString());
        later(1000);
        assertEquals("00:00:58", timer.getText().toString());
    }

    @Test
    public void opensLinksNotesAndSideItemsAndEndsAPreviewAtTenPercent() throws Exception {
        EpubViewerActivity a = open(store(3009, false, null));
        later(1100);
        // y = 0.1 falls in the hitTest band for a namo_href link, which the viewer opens with
        // ACTION_VIEW.
        tap(a, 0.5f, 0.1f); // a link out of the book
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://127.0.0.1/x", out.getDataString());
        // y = 0.25 is the footnote band; its note markup is shown in a NoteRefPopup.
        tap(a, 0.5f, 0.25f); // a footnote reference
        PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(note instanceof NoteRefPopup && note.isShowing());
        note.dismiss();
        // y = 0.35 is a plain link to "c+3.xhtml", the linear="no" item, shown in a PagePopup
        // rather than turned to.
        tap(a, 0.5f, 0.35f); // a link to an item outside the reading order
        PopupWindow side = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(side instanceof PagePopup && side.isShowing());
        side.dismiss();

        File file = new File(app.getFilesDir(), "B3010/book.epub");
        // The kind argument makes this book a preview, which ends with an alert.
        EpubViewerActivity p = open(store(3010, false, 9)); // a preview
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(end).getMessage().toString().startsWith("미리보기가 끝났습니다"));
        // Accepting the alert finishes the viewer.
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(p.isFinishing());
        // Once the viewer is destroyed the preview's row and its EPUB file are both gone.
        close(p);
        assertNull(db(3010));
        assertFalse(file.exists());
    }

    @Test
    public void aNoteWhoseLinkHasNoFragmentOpens() throws Exception {
        EpubViewerActivity a = open(store(3021, false, null));
        // A null first argument and a link with no "#" part, called on the activity directly.
        a.onNoteClicked(null, "<p>A note</p>", "OEBPS/notes.xhtml", new android.graphics.Rect());
        PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(note instanceof NoteRefPopup && note.isShowing());
        note.dismiss();
    }

    @Test
    public void aPreviewSurvivesRecreation() throws Exception {
        File file = new File(app.getFilesDir(), "B3020/book.epub");
        open(store(3020, false, 9));
        ActivityController<EpubViewerActivity> c = opened.get(opened.size() - 1);
        // Recreation does not count as leaving the preview: the row and the file stay, and the new
        // instance holds the same book.
        c.recreate();
        assertNotNull(db(3020));
        assertTrue(file.exists());
        assertEquals(3020, c.get().book.getBookId());
    }

    @Test
    public void servesOnlyFilesOfTheBookFolderAndClampsTheSpeed() throws Exception {
        EpubViewerActivity a = open(store(3011, false, null));
        // A file placed in the book's folder, next to book.epub.
        try (FileOutputStream f = new FileOutputStream(new File(app.getFilesDir(), "B3011/font.otf"))) {
            f.write(new byte[] {1, 2, 3});
        }
        // A file one level above the book folder, which must not be served.
        new FileOutputStream(new File(app.getFilesDir(), "secret.txt")).close();
        // Keeps the scheme, host and port of the URL a page loaded from the engine's content
        // server, then adds the folder path the files are asked under.
        String base = pages.loaded.values().iterator().next().replaceAll("(http://[^/]+).*", "$1") + "/namo_sdcard/242/b/";
        HttpURLConnection ok = (HttpURLConnection) new URL(base + "font.otf").openConnection();
        assertEquals(200, ok.getResponseCode());
        // The content type follows the .otf extension.
        assertEquals("application/vnd.ms-opentype", ok.getContentType());
        assertEquals(3, ok.getInputStream().readAllBytes().length);
        // "%252F" decodes once to "%2F" and twice to "/", so this asks for ../secret.txt by double
        // encoding; it gets 404 all the same.
        assertEquals(404, ((HttpURLConnection) new URL(base + "..%252Fsecret.txt").openConnection()).getResponseCode());
        assertEquals(404, ((HttpURLConnection) new URL(base + "none.otf").openConnection()).getResponseCode());

        // A stored speed of 9 is brought down to 3.6 when read-aloud starts.
        prefs.setTtsSpeed(9f); // clamped to 3.6 on entering read-aloud, which hides the faster button
        a.findViewById(R.id.button_topmenu_tts).performClick();
        assertEquals(3.6f, prefs.getTtsSpeed(), 0.001f);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_tts_speed_fast).getVisibility());
        // One step slower from 3.6 is 3.4, and the faster button shows again.
        a.findViewById(R.id.button_tts_speed_slow).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_tts_speed_fast).getVisibility());
        assertEquals(3.4f, prefs.getTtsSpeed(), 0.001f);
    }

    // ---- helpers

    private long store(long bookId, boolean mixed, Integer kind) throws Exception {
        // Each book gets its own folder, B<id>, under the app's files directory.
        File file = new File(app.getFilesDir(), "B" + bookId + "/book.epub");
        file.getParentFile().mkdirs();
        writeEpub(file, mixed);
        // TestBooks builds the epub book row pointing at the file just written.
        BookInfo book = TestBooks.book(bookId, "epub", file, "2099-12-31 23:59:59");
        // A kind is set only when given; the preview tests pass one.
        if (kind != null) {
            book.setKind(kind);
        }
        TestBooks.save(app, book);
        // Returns the id so it can be passed straight to start or open.
        return bookId;
    }

    /** Starts the viewer as ActivityNavigator.openBookViewer does, then lets it open the book. */
    private EpubViewerActivity open(long bookId) {
        // Only for books that open; a refused book still returns, since ready also stops on
        // isFinishing.
        return ready(start(bookId));
    }

    private EpubViewerActivity start(long bookId) {
        // The viewer finds the book in the database by this id alone.
        Intent intent = new Intent(app, EpubViewerActivity.class).putExtra("BOOK_ID", bookId);
        // setup() runs create, start and resume; the controller is kept for close, root and
        // tearDown.
        opened.add(Robolectric.buildActivity(EpubViewerActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private EpubViewerActivity ready(EpubViewerActivity a) {
        // reader may not exist yet when the wait begins, so it is null-checked before use.
        settle(() -> a.isFinishing() || (a.reader != null && a.reader.getTotalPageCount() > 0 && a.reader.getPage() > 0));
        return a;
    }

    private void close(EpubViewerActivity a) {
        for (ActivityController<EpubViewerActivity> c : opened) {
            if (c.get() == a) {
                // finish first, so the viewer leaves as a user leaving it would and saves its
                // state on the way down.
                a.finish();
                c.pause().stop().destroy();
            }
        }
        // Runs the work posted while the activity was torn down.
        idle();
    }

    private BaseDialogFragment dialog(EpubViewerActivity a, String tag) {
        BaseDialogFragment d = a.findDialog(tag);
        // The tag is the failure message, so a missing dialog names itself.
        assertNotNull(tag, d);
        return d;
    }

    private BookInfo db(long bookId) {
        // A fresh controller on each read sees what the viewer has written; a deleted row comes
        // back null.
        DbController d = new DbController(app);
        d.openDatabase();
        return d.getBookById(bookId);
    }

    private List<BookProgress> bookmarks(long bookId) {
        DbController d = new DbController(app);
        d.openDatabase();
        return d.getBookmarks(bookId);
    }

    /** A local API server that records what the app sends; the app's host_url points at it. */
    private List<String> apiServer() throws Exception {
        // Concurrent-safe, since the server thread adds calls while the test thread reads them.
        List<String> calls = new CopyOnWriteArrayList<>();
        api = TestBooks.recordingApi(prefs, calls);
        return calls;
    }

    private void idle() {
        // Runs every task already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void later(long millis) {
        // Moves the looper clock forward, then lets the pages answer whatever that time released
        // and runs the replies they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pages.pump(root());
        idle();
    }

    private View root() {
        // Null when every activity has been destroyed; pump(null) does nothing and returns false.
        View root = null;
        for (ActivityController<EpubViewerActivity> c : opened) {
            // The last live activity wins, so after a recreate or a second open the newest screen
            // is pumped.
            root = c.get().isDestroyed() ? root : c.get().getWindow().getDecorView();
        }
        return root;
    }

    /** Runs the looper, the background tasks and the pages until the condition holds (10 s at most). */
    private void settle(BooleanSupplier done) {
        // A wall-clock limit, so a condition that never comes fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            // Each round advances 60 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            // Any page work resets the count, so quiet counts consecutive idle rounds only.
            quiet = pages.pump(root()) ? 0 : quiet + 1;
            // Nine quiet rounds are 540 ms of looper time, past the 0.5 s the engine may still
            // post; done is checked only then, so settle(() -> true) simply drains everything.
            if (quiet > 8 && done.getAsBoolean()) { // the engine's delayed work runs within 0.5 s
                return;
            }
            SystemClock.sleep(5);
        }
        // A last check of the condition, failing with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A tap at fractions of the page area; the page answers the hit tests at once. */
    private void tap(EpubViewerActivity a, float fx, float fy) {
        // Coordinates are fractions of the page area's own size; fx = 0.9 on a 1000 px wide view
        // touches at x = 900.
        View v = a.findViewById(R.id.v_layout_viewer);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy, 0));
        // Pumping after each event answers the hitTest the touch starts before the next event
        // arrives.
        pages.pump(root());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy, 0));
        pages.pump(root());
        later(400); // a single tap is confirmed after the double-tap timeout
        // Lets the page turn or menu change the tap caused finish.
        settle(() -> true);
    }

    /** A quick horizontal swipe over a fraction of the width (negative: to the left). */
    private void swipe(EpubViewerActivity a, float fraction) {
        View v = a.findViewById(R.id.v_layout_viewer);
        float y = v.getHeight() / 2f;
        // Starts near the side the finger leaves, so the whole swipe stays on the view.
        float x = v.getWidth() * (fraction < 0 ? 0.9f : 0.1f);
        // Four equal steps: with fraction -0.6 on a 1000 px view, dx is -150, taking the finger
        // from 900 to 300 within 40 ms.
        float dx = v.getWidth() * fraction / 4;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // The fourth step is the ACTION_UP, so the gesture ends where the last move would have
            // been.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i, y, 0));
        }
        settle(() -> true);
    }

    /** Plays the pages: the loads, and the page script's answer to each reader call. */
    static class Pages {
        /**
         * The URL each page was last handed on with, which is also where answer reads that page's
         * text.
         */
        final Map<WebView, String> loaded = new HashMap<>();
        /**
         * How many startTTS calls each page has answered so far.
         */
        final Map<WebView, Integer> tts = new HashMap<>();

        /**
         * Depth-first over the tree; returns true if any page was handed a load or answered a
         * script, which settle uses to tell busy rounds from quiet ones.
         */
        boolean pump(View v) {
            boolean busy = false;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    // |= keeps the walk going through every child, so all pages get pumped in one
                    // call.
                    busy |= pump(((ViewGroup) v).getChildAt(i));
                }
            }
            if (!(v instanceof WebView)) {
                return busy;
            }
            WebView w = (WebView) v;
            ScriptWebView s = (ScriptWebView) Shadow.extract(w);
            Object bridge = s.getJavascriptInterface("namo_bridge");
            String url = s.getLastLoadedUrl();
            // Only pages that expose namo_bridge and loaded an http URL are handled; the !=
            // compares references, not text, so only the very URL object already handed on is
            // skipped.
            if (bridge != null && url != null && url.startsWith("http") && url != loaded.get(w)) {
                loaded.put(w, url);
                s.getWebViewClient().onPageFinished(w, url);
                busy = true;
            }
            // Scripts are answered in the order they were evaluated; a script recorded before the
            // bridge exists waits for a later pump.
            while (bridge != null && !s.scripts.isEmpty()) {
                String script = s.scripts.remove(0);
                try {
                    answer(w, bridge, script);
                } catch (Exception e) {
                    // Carries the failing script as its message, so the failure shows which call
                    // could not be answered.
                    throw new AssertionError(script, e);
                }
                busy = true;
            }
            return busy;
        }

        void answer(WebView w, Object bridge, String script) throws Exception {
            if (script.contains("onCheckScript")) {
                // The check id is the number after the last comma, before the closing parenthesis:
                // a script ending in ",42)" is answered with onCheckScript(true, 42).
                call(bridge, "onCheckScript", true, Long.parseLong(script.replaceAll(".*,(\\d+)\\)$", "$1")));
                return;
            }
            // Strips the namo.executeFunction( ... ); wrapper, leaving the JSON request.
            JSONObject d = new JSONObject(script.replaceAll("^namo\\.executeFunction\\((.*)\\);$", "$1"));
            JSONObject r = new JSONObject();
            String url = loaded.get(w);
            // Read fresh from the content server on every call; the regex drops everything outside
            // the body, script blocks and tags, so the first chapter reads "An apple fell. The dog
            // ran after it.".
            String text = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("(?s).*<body[^>]*>|</body>.*|<script.*?</script>|<[^>]+>", "").trim();
            switch (d.getString("functionName")) {
                case "finishLoad":
                    reply(bridge, d, r.put("pageCount", PAGES).put("viewDirection", 0), "onLoaded");
                    break;
                case "changePage": // two pages showing in two-page mode, as default.js's pagesShowing() has it
                    // The requested page is echoed back unchanged.
                    reply(bridge, d, r.put("page", d.getInt("page")).put("pageCountShowing", url.contains("nel_tp=true") ? 2 : 1), "onPageChanged");
                    break;
                case "changeStyle":
                case "insertStyle":
                    reply(bridge, d, r.put("pageCount", PAGES), "onStyleChanged");
                    break;
                case "changeTheme":
                    reply(bridge, d, r, "onThemeChanged");
                    break;
                case "calculateFragmentPages": // every fragment of these short pages is on page 1
                    for (Iterator<String> k = d.getJSONObject("fragments").keys(); k.hasNext(); ) {
                        r.put(k.next(), new JSONArray("[1]"));
                    }
                    reply(bridge, d, new JSONObject().put("pages", r), "onFragmentPagesCalculated");
                    break;
                case "calculateCfiPages": { // /4/2/1:offset lies on the page of its share of the text
                    // Only the first CFI is used: "/4/2/1:3" in the 36-character first chapter
                    // gives 1 + 3 * 3 / 36 = page 1; integer division keeps the result from 1 to
                    // PAGES for any offset shorter than the text.
                    int at = Integer.parseInt(d.getJSONArray("cfis").getJSONObject(0).getString("start").replaceAll(".*:", ""));
                    reply(bridge, d, r.put("pages", new JSONArray().put(1 + at * PAGES / text.length())), "onCfiPagesCalculated");
                    break;
                }
                case "search": {
                    JSONArray hits = new JSONArray();
                    String k = d.getString("keyword");
                    // Resumes one character after each hit, so overlapping hits are found too.
                    for (int at = text.indexOf(k); at >= 0; at = text.indexOf(k, at + 1)) {
                        // prevText and nextText are the whole text on either side of the hit, and
                        // the CFIs carry its start and end offsets.
                        hits.put(new JSONObject().put("keyword", k).put("prevText", text.substring(0, at))
                                .put("nextText", text.substring(at + k.length()))
                                .put("startCfi", "/4/2/1:" + at).put("endCfi", "/4/2/1:" + (at + k.length())));
                    }
                    reply(bridge, d, r.put("results", hits), "onSearched");
                    break;
                }
                case "startTTS": { // one sentence of the page at a time
                    // Splits after each period and keeps it: the first chapter gives "An apple
                    // fell." and "The dog ran after it.".
                    String[] sentences = text.split("(?<=\\.)\\s*");
                    // merge returns the new count, so the first call gets index 0; the count never
                    // resets, so a page that ran out keeps answering "_THE_END_".
                    int i = tts.merge(w, 1, Integer::sum) - 1;
                    reply(bridge, d, r.put("selectedText", i < sentences.length ? sentences[i] : "_THE_END_"), "onTTSChanged");
                    break;
                }
                case "hitTest": { // top band: a link out; then a footnote; then a link to a side item
                    double y = d.getDouble("percentageY");
                    JSONObject at = new JSONObject();
                    // At y ≥ 0.4 there is no link, so taps lower on the page are left to page
                    // turning and the menus.
                    r.put("hasLink", y < 0.4).put("attributes", at);
                    if (y < 0.2) {
                        r.put("nodeName", "namo_href");
                        at.put("href", "http://127.0.0.1/x");
                    } else if (y < 0.3) {
                        r.put("nodeName", "namo_noteref");
                        at.put("href", "#n1").put("noteref", "<p>A note.</p>");
                    } else if (y < 0.4) {
                        r.put("nodeName", "a");
                        // Left undecoded, so the viewer has to resolve the "+" in the name to find
                        // the side item.
                        at.put("href", "c+3.xhtml"); // as written in the page
                    }
                    reply(bridge, d, r, "onHitTested");
                    break;
                }
                // Calls not listed here get no reply.
                default:
                    break;
            }
        }

        void reply(Object bridge, JSONObject request, JSONObject answer, String name) throws Exception {
            answer.put("callbackName", name);
            // The checksum is copied back unchanged, so the answer carries the same one as its
            // request.
            if (request.has("checksum")) {
                answer.put("checksum", request.get("checksum"));
            }
            // The bridge receives the whole reply as one JSON string.
            call(bridge, "onCallback", answer.toString());
        }

        static void call(Object target, String name, Object... args) throws Exception {
            // Every public method with the name is invoked with the same arguments; a name the
            // bridge lacks is silently skipped.
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    // Lets public methods of a bridge class that is not itself public be invoked.
                    m.setAccessible(true);
                    m.invoke(target, args);
                }
            }
        }
    }

    /** Two reflowable chapters and a side item out of the reading order (or a fixed second page). */
    static void writeEpub(File file, boolean mixed) throws Exception {
        // Insertion order is the order written, which keeps mimetype the first entry.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mimetype", "application/epub+zip");
        m.put("META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The identifier comes from the folder path's hash, so each book folder gets its own.
        StringBuilder opf = new StringBuilder("<package version=\"3.0\" unique-identifier=\"id\" xmlns=\"http://www.idpf.org/2007/opf\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:identifier id=\"id\">urn:uuid:" + file.getParent().hashCode()
                + "</dc:identifier><dc:title>Viewer</dc:title><dc:language>ko</dc:language></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>");
        for (int i = 1; i <= 3; i++) {
            // The third item's file is "c+3.xhtml" while its id stays c3.
            opf.append("<item id=\"c" + i + "\" href=\"c" + (i == 3 ? "+" : "") + i + ".xhtml\" media-type=\"application/xhtml+xml\"/>");
        }
        // Mixed books mark the second chapter pre-paginated; the side item c3 is linear="no" in
        // either case.
        m.put("OEBPS/content.opf", opf + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\""
                + (mixed ? " properties=\"rendition:layout-pre-paginated\"" : "") + "/><itemref idref=\"c3\" linear=\"no\"/></spine></package>");
        // The contents point at the first chapter and at the fragment s2 of the second.
        m.put("OEBPS/nav.xhtml", page("<nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">One</a></li><li><a href=\"c2.xhtml#s2\">Two</a></li></ol></nav>"));
        m.put("OEBPS/c1.xhtml", page("<p>An apple fell. The dog ran after it.</p>"));
        m.put("OEBPS/c2.xhtml", page("<p id=\"s2\">A second apple. The cat slept.</p>"));
        m.put("OEBPS/c+3.xhtml", page("<p>Side.</p>")); // a "+" in its name
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                byte[] b = e.getValue().getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(e.getKey());
                if (e.getKey().equals("mimetype")) { // stored first, as EPUB wants
                    // A STORED entry needs its size and CRC set before its data is written; the
                    // other entries use the stream's default compression.
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(b.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(b);
            }
        }
    }

    // Wraps a body fragment in an XHTML page that declares the epub namespace used by the nav's
    // epub:type.
    static String page(String body) {
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>t</title></head><body>"
                + body + "</body></html>";
    }
}
