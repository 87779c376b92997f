/*
 * Drives the PDF viewer through Robolectric the way the library launches it. Each test writes a
 * six-page PDF with PDFBox, stores it as a book in the app database, starts PdfViewerActivity with
 * only that book's BOOK_ID, and then works its views, dialogs and looper. Taps, list clicks and
 * opening all go through helpers that drain or advance the main looper afterwards, so posted work,
 * animations and timers have run before the assertions. The app's API requests are captured in
 * calls, which the local server fills and the tests read, to check what bookmarks and saved
 * progress send.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static com.mileno.B2BLib.ebook0027.TestBooks.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.dialog.BrightnessDialog;
import com.mileno.B2BLib.ebook0027.dialog.SearchDialog;
import com.mileno.B2BLib.ebook0027.dialog.SubmenuDialog;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The PDF viewer opened as the library opens it (BOOK_ID of a stored book), job by job. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {
    /**
     * Due date given to every book stored through store(); it lies far in the future.
     */
    private static final String FUTURE = "2099-01-31 23:59:59";

    private Context app;
    private AppPreferences prefs;
    private HttpServer api;
    /**
     * Paths of requests the recording server received. It is a copy-on-write list because the JDK
     * server adds to it on its own thread while the tests stream over it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Reported as the active network, so code that checks connectivity finds the device online
        // and goes on to make its API calls.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The app's API calls go to a local server that records what it is sent.
        api = TestBooks.recordingApi(prefs, calls);
        // The auth key and library code are set for the app's requests. Help is switched off here,
        // and only brightnessLockHelpInfoAndLinks turns it on.
        prefs.setAuthKey("key1");
        prefs.setLibCode("L00001");
        prefs.setPdfViewerHelpShowing(false);
    }

    @After
    public void tearDown() {
        // A zero delay frees the server's port at once, so the next test can start its own server.
        api.stop(0);
    }

    @Test
    public void opensTheStoredPdfAtItsSavedPageAndRefusesADrmFile() throws Exception {
        // The saved page "3" goes into the book's price-text field, which is where the viewer
        // keeps the current page; the six-page file then opens at page 3.
        PdfViewerActivity a = open(store(2001, pdf("a.pdf", true), "3"));
        assertTrue(a.pdfView.isOpened());
        assertEquals(6, a.pdfView.getPageCount());
        assertEquals(3, a.pdfView.getPage());
        assertEquals(View.GONE, a.coverLayout.getVisibility()); // faded out (1 s) once the book opened

        // A protected file gets no licence from the licence stand-in: nothing opens, the cover stays.
        File drm = new File(app.getFilesDir(), "drm.pdf");
        try (FileOutputStream out = new FileOutputStream(drm)) {
            out.write("XSYNC-protected content".getBytes(StandardCharsets.US_ASCII));
        }
        PdfViewerActivity d = open(store(2002, drm, null));
        assertFalse(d.pdfView.isOpened());
        // 1100 ms is past the 1 s cover fade, so a cover that is still visible means the fade
        // never started.
        later(1100);
        assertEquals(View.VISIBLE, d.coverLayout.getVisibility());
    }

    @Test
    public void tapZonesTurnPagesAndToggleTheMenusAndTheSliderJumps() throws Exception {
        PdfViewerActivity a = open(store(2003, pdf("b.pdf", true), null));
        assertEquals(1, a.pdfView.getPage());
        // 0.9 of the width is inside the right quarter (above 0.75), so this tap goes to the next
        // page.
        tap(a, 0.9f);
        assertEquals(2, a.pdfView.getPage());
        tap(a, 0.1f);
        assertEquals(1, a.pdfView.getPage());
        // The test expects this flag to act on the very next tap, without reopening the book.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_use_pdf_rtl", true).commit();
        tap(a, 0.1f); // right to left: the left edge goes forward
        assertEquals(2, a.pdfView.getPage());

        assertFalse(a.topMenu.isExpanded());
        // 0.5 is in the middle half, which toggles the top menu instead of turning a page.
        tap(a, 0.5f);
        assertTrue(a.topMenu.isExpanded());
        later(3000 + 1000); // auto-hide after 3 s, then the collapse animation
        assertFalse(a.topMenu.isExpanded());

        SeekBar seek = a.pageSlider.getView().findViewById(R.id.seek_page);
        // The listener is taken from the shadow so that a drag can be replayed as start, set
        // progress, stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        // 10000 / 6 is 1666 in integer division, so the progress set here is 6664, four steps into
        // the six pages.
        seek.setProgress(4 * (10000 / 6)); // page 5
        l.onStopTrackingTouch(seek);
        idle();
        assertEquals(5, a.pdfView.getPage());
        // Undo returns to page 2, the page that was showing before the slider jump.
        a.pageSlider.getView().findViewById(R.id.button_undo_page).performClick();
        idle();
        assertEquals(2, a.pdfView.getPage());
    }

    @Test
    public void submenuListsTheOutlineAndGoesToAnEntry() throws Exception {
        PdfViewerActivity a = open(store(2004, pdf("c.pdf", true), null));
        a.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        SubmenuDialog d = a.findDialog(SubmenuDialog.TAG);
        ListView list = d.getView().findViewById(R.id.list_submenu);
        // The four entries are Chapter 1, Chapter 2, Section 2.1 and Tom & Jerry, in the order
        // pdf() builds them.
        assertEquals(4, list.getAdapter().getCount());
        click(list, 2); // Section 2.1 on page 4
        assertEquals(4, a.pdfView.getPage());
        // Choosing an entry also dismisses the submenu, so it can no longer be found by its tag.
        assertNull(a.findDialog(SubmenuDialog.TAG));
    }

    @Test
    public void outlineXmlBecomesIndentedEntriesWithTheirPages() throws Exception {
        PdfViewerActivity a = open(store(2005, pdf("d.pdf", true), null));
        // The root element counts as one level: top entries get 2 spaces, their children 4.
        String[] texts = {"  Chapter 1", "  Chapter 2", "    Section 2.1", "  Tom & Jerry"};
        // These are the destination pages pdf() sets: dest() takes 1-based numbers. "Tom & Jerry"
        // checks that the ampersand comes back unescaped from the outline XML.
        int[] pages = {1, 3, 4, 6};
        assertEquals(texts.length, a.outlines.size());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], a.outlines.get(i).getText());
            assertEquals(pages[i], a.outlines.get(i).getPage());
        }
        // A book without an outline lists nothing and the submenu says so.
        PdfViewerActivity b = open(store(2006, pdf("e.pdf", false), null));
        assertEquals(0, b.outlines.size());
        b.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        SubmenuDialog d = b.findDialog(SubmenuDialog.TAG);
        assertEquals(View.VISIBLE, d.getView().findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void bookmarkTogglesIsListedGoesToItsPageAndClears() throws Exception {
        PdfViewerActivity a = open(store(2007, pdf("f.pdf", true), null));
        // page(2) moves to the same number that getPage and the stored bookmark report.
        a.pdfView.page(2);
        idle();
        // On an unmarked page the toggle adds one bookmark row for that page and shows the
        // bookmark icon.
        a.findViewById(R.id.toggle_topmenu_bookmark).performClick();
        List<BookProgress> marks = bookmarks(2007);
        assertEquals(1, marks.size());
        assertEquals(2, marks.get(0).getPageNumber());
        assertEquals(View.VISIBLE, a.bookmarkIcon.getVisibility());
        // The add also reaches the recording API as a set_bookmark request that carries the book's
        // id.
        settle(() -> calls.stream().anyMatch(c -> c.startsWith("/set_bookmark.html?") && c.contains("book_id=2007")));

        a.pdfView.page(5);
        idle();
        // The icon follows the current page: page 5 has no bookmark, so the icon hides.
        assertEquals(View.GONE, a.bookmarkIcon.getVisibility());
        a.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        SubmenuDialog d = a.findDialog(SubmenuDialog.TAG);
        // The radio switches the submenu list from outline entries to bookmarks; entry 0 is the
        // page-2 mark.
        d.getView().findViewById(R.id.radio_submenu_bookmark).performClick();
        click((ListView) d.getView().findViewById(R.id.list_submenu), 0);
        assertEquals(2, a.pdfView.getPage());
        a.findViewById(R.id.toggle_topmenu_bookmark).performClick(); // on a marked page: removes it
        assertEquals(0, bookmarks(2007).size());

        // Marks page 2 again so that delete-all has something to clear.
        a.findViewById(R.id.toggle_topmenu_bookmark).performClick();
        a.findViewById(R.id.toggle_topmenu_sub).performClick();
        idle();
        d = a.findDialog(SubmenuDialog.TAG);
        d.getView().findViewById(R.id.radio_submenu_bookmark).performClick();
        d.getView().findViewById(R.id.button_delete_all).performClick();
        idle();
        // Delete-all first asks in a child dialog tagged bookmark_delete_all; only its positive
        // button clears the rows and hides the icon.
        BaseDialogFragment confirm = d.findDialogFragment("bookmark_delete_all");
        confirm.getView().findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals(0, bookmarks(2007).size());
        assertEquals(View.GONE, a.bookmarkIcon.getVisibility());
    }

    @Test
    public void searchListsEachPageWithAHitAndGoesThere() throws Exception {
        PdfViewerActivity a = open(store(2008, pdf("g.pdf", true), null));
        a.findViewById(R.id.button_topmenu_search).performClick();
        idle();
        SearchDialog d = a.findDialog(SearchDialog.TAG);
        EditText keyword = d.getView().findViewById(R.id.edittext_keyword);
        // The uppercase keyword is searched against the lowercase word in the file, so the search
        // must ignore case to find pages 2 and 4.
        keyword.setText("APPLE");
        // The search is started from the keyboard's search action, not from a button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = d.getView().findViewById(R.id.listview_search);
        // Results arrive later, so the test waits until the viewer's list and the dialog's adapter
        // both hold the two hits.
        settle(() -> !a.searchResults.isEmpty() && list.getAdapter().getCount() == 2);
        assertEquals(2, a.searchResults.get(0).getPage());
        assertEquals(4, a.searchResults.get(1).getPage());
        click(list, 1);
        assertEquals(4, a.pdfView.getPage());
    }

    @Test
    public void brightnessLockHelpInfoAndLinks() throws Exception {
        prefs.setPdfViewerHelpShowing(true);
        PdfViewerActivity a = open(store(2009, pdf("h.pdf", true), null));
        later(1100);
        assertEquals(View.VISIBLE, a.helpLayout.getVisibility());
        a.findViewById(R.id.button_help_close).performClick();
        assertEquals(View.GONE, a.helpLayout.getVisibility());
        // Closing the help stores the choice in preferences.
        assertFalse(prefs.isPdfViewerHelpShowing());

        // Back pressed while the info layer shows closes that layer and keeps the viewer open.
        // Both the onBackPressed callback and a raw BACK key event are checked.
        a.infoLayout.setVisibility(View.VISIBLE);
        a.onBackPressed();
        assertEquals(View.GONE, a.infoLayout.getVisibility());
        assertFalse(a.isFinishing());
        a.infoLayout.setVisibility(View.VISIBLE);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.infoLayout.getVisibility());
        assertFalse(a.isFinishing());

        // Without the write-settings permission the system screen for it opens.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the write-settings app op errored, the style button leads to the system settings
        // page instead of opening the brightness dialog.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        a.findViewById(R.id.toggle_topmenu_style).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertNull(a.findDialog(BrightnessDialog.TAG));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        a.findViewById(R.id.toggle_topmenu_style).performClick();
        idle();
        BrightnessDialog b = a.findDialog(BrightnessDialog.TAG);
        ((SeekBar) b.getView().findViewById(R.id.seek_set_brightness)).setProgress(204);
        assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(204, prefs.getSettingDisplayBright());
        // The positive button keeps the value and closes the dialog.
        b.getView().findViewById(R.id.button_positive).performClick();
        idle();
        assertNull(a.findDialog(BrightnessDialog.TAG));

        ((android.widget.ToggleButton) a.findViewById(R.id.toggle_lock_screen)).setChecked(false);
        assertFalse(prefs.isSettingUseLockViewer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());

        // Page 5 is a link to a web page, page 6 a link to page 2.
        a.pdfView.page(5);
        idle();
        // A middle tap on page 5 lands on the link that covers the whole page and starts a VIEW
        // intent for its URI.
        tap(a, 0.5f);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/web", view.getDataString());
        assertNull(shadowOf(a).getNextStartedActivity()); // opened once
        a.pdfView.page(6);
        idle();
        // On page 6 the link's GoTo action moves the viewer to page 2 instead of starting an
        // activity.
        tap(a, 0.5f);
        assertEquals(2, a.pdfView.getPage());
    }

    @Test
    public void brightnessDialogWithNothingStoredStartsAndCancelsAtTheDefault() throws Exception {
        PdfViewerActivity a = open(store(2012, pdf("k.pdf", true), null));
        BrightnessDialog b = brightness(a);
        // With no brightness stored, the slider starts at 150.
        assertEquals(150, ((SeekBar) b.getView().findViewById(R.id.seek_set_brightness)).getProgress());
        b.getView().findViewById(R.id.button_negative).performClick(); // cancel: the default, not a dimmed screen
        idle();
        // 150 / 255 is about 0.588.
        assertEquals(150 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void oneBackOnTheBrightnessDialogActsOnce() throws Exception {
        PdfViewerActivity a = open(store(2013, pdf("l.pdf", true), null));
        BrightnessDialog b = brightness(a);
        a.infoLayout.setVisibility(View.VISIBLE);
        // DOWN and UP of a single BACK press both go to the dialog's window. The test expects the
        // info layer to close and no second step that would finish the viewer.
        b.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.infoLayout.getVisibility()); // one press: the info layer closes
        assertFalse(a.isFinishing());                          // and the viewer stays
    }

    /**
     * Allows write settings, presses the style toggle, drains the looper, and returns the
     * brightness dialog found by its tag.
     */
    private BrightnessDialog brightness(PdfViewerActivity a) {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        a.findViewById(R.id.toggle_topmenu_style).performClick();
        idle();
        return a.findDialog(BrightnessDialog.TAG);
    }

    @Test
    public void progressIsSavedOnLeavingAndRestoredOnTheNextOpen() throws Exception {
        // The controller is kept so the test can pause, stop and destroy the activity itself.
        ActivityController<PdfViewerActivity> c = controller(store(2010, pdf("i.pdf", true), null));
        PdfViewerActivity a = c.get();
        a.pdfView.page(4);
        idle();
        // Pausing saves progress: the page goes to price text, the page count to layout mode, and
        // the fraction read to margin.
        c.pause();
        BookInfo saved = TestBooks.load(app, 2010);
        assertEquals("4", saved.getPriceText());
        assertEquals(6, saved.getLayoutMode());
        assertEquals(4 / 6f, saved.getMargin(), 0.001f); // the fraction read, as the shelf shows it
        // 4 of 6 pages is 66.666… percent; the substring check matches the first two decimals.
        settle(() -> calls.stream().anyMatch(s -> s.startsWith("/set_reading_book_info.html?") && s.contains("book_id=2010")
                && s.contains("global_position=66.66")));
        c.stop().destroy();
        // After destroy, opening the saved record again starts at page 4.
        assertEquals(4, open(saved).pdfView.getPage());
    }

    @Test
    public void tapZonesAreTheOuterQuartersAndTheMiddleHalf() throws Exception {
        PdfViewerActivity a = open(store(2011, pdf("j.pdf", true), null));
        a.pdfView.page(3);
        idle();
        // 0.24 lies in the left quarter, so the page goes back from 3 to 2.
        tap(a, 0.24f);
        assertEquals(2, a.pdfView.getPage());
        tap(a, 0.26f); // the middle half only shows the menus
        assertEquals(2, a.pdfView.getPage());
        assertTrue(a.topMenu.isExpanded());
        tap(a, 0.74f); // and hides them
        assertEquals(2, a.pdfView.getPage());
        // 1000 ms lets the collapse animation finish.
        later(1000);
        assertFalse(a.topMenu.isExpanded());
        // 0.76 lies in the right quarter, so the page goes forward from 2 to 3.
        tap(a, 0.76f);
        assertEquals(3, a.pdfView.getPage());
    }

    // ---- helpers ----

    /** Six pages; "apple" on pages 2 and 4; page 5 links to a web page, page 6 to page 2. */
    private File pdf(String name, boolean outline) throws Exception {
        // The file is written under app files, and its path is stored with the book.
        File file = new File(app.getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            // i runs from 1 to 6 so that it matches the 1-based page numbers the tests assert.
            for (int i = 1; i <= 6; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    cs.newLineAtOffset(72, 700);
                    // i % 2 == 0 && i < 6 picks pages 2 and 4 for the word; page 6 is even but
                    // left out.
                    cs.showText("Page " + i + (i % 2 == 0 && i < 6 ? " an apple" : ""));
                    cs.endText();
                }
                // Pages 5 and 6 each get one link whose rectangle is the whole media box, so a tap
                // anywhere on them hits the link.
                if (i >= 5) {
                    PDAnnotationLink link = new PDAnnotationLink();
                    link.setRectangle(page.getMediaBox());
                    if (i == 5) {
                        PDActionURI uri = new PDActionURI();
                        uri.setURI("http://127.0.0.1/web");
                        link.setAction(uri);
                    } else {
                        PDActionGoTo go = new PDActionGoTo();
                        go.setDestination(dest(doc, 2));
                        link.setAction(go);
                    }
                    page.getAnnotations().add(link);
                }
            }
            // With outline false the catalog has no outline at all, which is the case that must
            // list nothing.
            if (outline) {
                PDDocumentOutline root = new PDDocumentOutline();
                doc.getDocumentCatalog().setDocumentOutline(root);
                item(root, "Chapter 1", doc, 1);
                // item returns the new node, so the nested call makes Section 2.1 a child of
                // Chapter 2.
                item(item(root, "Chapter 2", doc, 3), "Section 2.1", doc, 4);
                item(root, "Tom & Jerry", doc, 6);
            }
            // The file is saved before try-with-resources closes the document.
            doc.save(file);
        }
        return file;
    }

    private static PDPageFitDestination dest(PDDocument doc, int page) {
        PDPageFitDestination d = new PDPageFitDestination();
        // Callers pass 1-based pages, while getPage takes a 0-based index; page 2 is index 1.
        d.setPage(doc.getPage(page - 1));
        return d;
    }

    /**
     * Appends a titled entry that points at a 1-based page, and returns it so that children can be
     * added under it.
     */
    private static PDOutlineItem item(PDOutlineNode parent, String title, PDDocument doc, int page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(dest(doc, page));
        parent.addLast(item);
        return item;
    }

    /** A stored PDF book; savedPage as the viewer stores the current page (null: never read). */
    private BookInfo store(long id, File file, String savedPage) {
        // A second database update writes the saved page only when one is given; null leaves the
        // book as never read.
        BookInfo b = TestBooks.save(app, TestBooks.book(id, "pdf", file, FUTURE));
        if (savedPage != null) {
            b.setPriceText(savedPage);
            DbController db = new DbController(app);
            db.openDatabase();
            db.updateBookTimes(b);
            db.close();
        }
        return b;
    }

    private List<BookProgress> bookmarks(long id) {
        DbController db = new DbController(app);
        db.openDatabase();
        try {
            // The rows are copied into a new list before the finally closes the connection.
            return new ArrayList<BookProgress>(db.getBookmarks(id));
        } finally {
            db.close();
        }
    }

    private ActivityController<PdfViewerActivity> controller(BookInfo book) {
        Intent intent = new Intent(app, PdfViewerActivity.class);
        // The viewer is given nothing but the id, so everything else must come from the stored
        // record.
        intent.putExtra("BOOK_ID", book.getBookId());
        // setup runs create, start, resume and visible; idle then runs whatever those steps
        // posted.
        ActivityController<PdfViewerActivity> c = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        idle();
        return c;
    }

    private PdfViewerActivity open(BookInfo book) {
        return controller(book).get();
    }

    /** A tap at a fraction of the page view's width, at mid height. */
    private static void tap(PdfViewerActivity a, float fx) {
        // Coordinates are in the page view's own space, and the fraction of its width picks the
        // tap zone.
        float x = a.pdfView.getWidth() * fx;
        float y = a.pdfView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share one down time, and UP comes 40 ms after DOWN, so the pair reads as a
        // short tap.
        a.pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.pdfView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        later(400); // past the double-tap wait
    }

    private static void click(ListView list, int position) {
        // Passes the adapter's view for the row and uses the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void idle() {
        // Runs everything now queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks due in that time; delayed
        // hides and fades depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
