/*
 * Drives the EPUB viewer activity under Robolectric the way the library opens it, through
 * ActivityNavigator.openBookViewer, and checks each of its jobs end to end: serving the book from
 * two local HTTP servers, table of contents, bookmarks, settings, page counting, read-aloud, page
 * turns and range requests. Each test builds a viewer with open(). It then plays the reader page's
 * part by calling the JavaScript bridge objects directly. The viewer's commands are read back as
 * the last javascript: URL loaded into a web view. The hidden second web view does the page
 * counting, and counted() and pages() answer for it. setUp clears the viewer's static fields and
 * saves a generated two-chapter EPUB as book 7, and tearDown destroys any viewer still open so its
 * servers stop.
 */
package com.mileno.B2BLib.ebook0027.readium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.readium.frame.BookmarkActivity;
import com.mileno.B2BLib.ebook0027.readium.frame.SettingsDialog;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkEntry;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkStore;
import com.mileno.B2BLib.ebook0027.readium.model.ViewerSettings;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParam;
import com.mileno.B2BLib.ebook0027.readium.util.LocalHttpServer;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;
import com.mileno.B2BLib.ebook0027.readium.util.SerializationUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.ManifestItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The Readium viewer opened as the library opens it (ActivityNavigator.openBookViewer), job by job. */
@RunWith(RobolectricTestRunner.class)
public class EpubWebViewActivityTest {
    /**
     * Date-time string passed to TestBooks.book with every book saved here, so each test uses the
     * same value.
     */
    private static final String FUTURE = "2099-01-31 23:59:59";
    /**
     * Base URL of the visible reader's local server; the first test shows the hidden reader's
     * server on the next loopback address with the same port.
     */
    private static final String BASE = "http://127.0.0.1:8080/";

    private Context app;
    private File epub;
    private BookInfo book;
    /**
     * Controller of the viewer currently open; open() replaces it and close() clears it, so
     * tearDown only destroys a viewer that is still alive.
     */
    private ActivityController<EpubWebViewActivity> controller;

    @Before
    public void setUp() throws IOException {
        // Every test starts from the Robolectric application, a generated EPUB in its files
        // directory and that file saved as book 7; tests needing another book overwrite the book
        // field before calling open().
        app = RuntimeEnvironment.getApplication();
        // A fresh process: the viewer's statics are unset.
        EpubWebViewActivity.contentPackage = null;
        EpubWebViewActivity.contentPackageCopy = null;
        EpubWebViewActivity.currentPage = null;
        // The read-aloud test expects numbering from speakSegment(0), so the segment index is
        // reset along with the other statics.
        EpubWebViewActivity.ttsSegmentIndex = 0;
        PreferenceStore.setViewerType(app, true);
        new AppPreferences(app).setLibCode("L00001"); // a signed-in library user
        // The expectations below come from this file: three TOC rows, the title "Plain Book", the
        // 16-byte style sheet used for range offsets and the chapter texts.
        epub = makeEpub(new File(app.getFilesDir(), "plain.epub"));
        // The id 7 reappears below in the temporary copy's name "B7.epub", in the bookmark key and
        // in getBookStyleReadium(7).
        book = TestBooks.save(app, TestBooks.book(7, "epub", epub, FUTURE));
    }

    @After
    public void tearDown() {
        // close() does nothing once the controller is null, so tests that already closed the
        // viewer are not destroyed twice.
        close();
    }

    @Test
    public void opensAStoredPlainEpubOnBothLocalServersAndDeletesTheCopyOnExit() throws Exception {
        // open() idles the main looper, so the temporary copy and both web views are set up by the
        // time it returns.
        EpubWebViewActivity a = open();
        File temp = new File(ActivityNavigator.getTempPath(app), "B7.epub");
        // The book is not protected, so the temporary copy must match the stored file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(epub.toPath()), Files.readAllBytes(temp.toPath()));
        // The visible web view loads the reader page from the first server and the hidden one from
        // the second.
        assertEquals(BASE + "readium-shared-js/reader.html", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("http://127.0.0.2:8080/readium-shared-js/reader.html", shadowOf(a.hiddenWebView).getLastLoadedUrl());
        // The reader page, its font list and the font faces come from the assets.
        assertTrue(intercept(a, BASE + "readium-shared-js/reader.html").contains("reader.js"));
        assertTrue(intercept(a, BASE + "readium-shared-js/font-faces/fonts.js").startsWith("var readiumFontFaces =[{"));
        assertTrue(intercept(a, BASE + "OEBPS/font-faces/kopub-dotum-bold/kopub-dotum-bold.css").contains("\"Kopub Dotum Bold\""));
        // The book's chapters come from both local servers, with the reading-system scripts injected.
        for (String host : new String[] {"127.0.0.1", "127.0.0.2"}) {
            // Chapters are fetched over real HTTP, which also proves both servers are listening;
            // the body must begin its head with the injected reading-system script.
            HttpURLConnection chapter = get("http://" + host + ":8080/OEBPS/chap1.xhtml", null);
            assertEquals(200, chapter.getResponseCode());
            assertEquals("application/xhtml+xml", chapter.getContentType());
            String html = read(chapter.getInputStream());
            assertTrue(html, html.contains("<head><script id=\"readium_epubReadingSystem_inject1\"") && html.contains("First chapter."));
        }
        // The reader page asks for the book: it opens at the start.
        bridge(a).onReaderInitialized();
        // The openBook call must open at the start: its page request carries idref "0" and
        // spineItemPageIndex -1, as asserted.
        String open = lastUrl(a);
        assertTrue(open, open.startsWith("javascript:ReaderApi.openBook({") && open.contains("\"idref\":\"c2\"")
                && open.contains("\"openPageRequest\":{\"idref\":\"0\",\"spineItemPageIndex\":-1}"));

        // The guide shows on the first open; "don't show again" is kept.
        Intent guide = shadowOf(a).getNextStartedActivity();
        // The guide intent is built into a real GuidePopActivity so the checkbox can be ticked;
        // the reopen at the end of this test relies on that choice.
        assertEquals(GuidePopActivity.class.getName(), guide.getComponent().getClassName());
        GuidePopActivity popup = Robolectric.buildActivity(GuidePopActivity.class, guide).setup().get();
        ((CheckBox) popup.findViewById(R.id.guide_pop_checkbox)).performClick();
        popup.findViewById(R.id.guide_pop_closebtn).performClick();
        assertTrue(popup.isFinishing());

        // Back asks first; yes deletes the plain copy and closes, and the servers stop with the viewer.
        a.onBackPressed();
        // The confirmation is the latest AlertDialog; its positive button deletes the copy and
        // finishes, and idle() runs the posted work before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(temp.exists());
        assertTrue(a.isFinishing());
        // Destroying the viewer must stop its servers; a refused connection surfaces as an
        // IOException from get().
        close();
        try {
            get(BASE + "OEBPS/chap1.xhtml", null).getResponseCode();
            fail("server still running");
        } catch (IOException expected) {
            // connection refused
        }
        // Reopening after "don't show again" must start no activity at all, so no guide appears;
        // tearDown destroys this second viewer.
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void aLinkNoAppHandlesKeepsTheReaderOpen() {
        EpubWebViewActivity a = open();
        // With checkActivities(true), Robolectric throws when no activity resolves a started
        // intent, so the client has to cope: the mail link is still reported as handled and the
        // viewer stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "mailto:reader@example.com"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void refusesADrmProtectedBookWithTheOpenErrorMessage() throws Exception {
        File locked = new File(app.getFilesDir(), "locked.epub");
        // The file is plain text carrying a protection marker, not a zip archive; the viewer must
        // finish at once and show the open-error toast.
        Files.write(locked.toPath(), "XSYNC-protected content".getBytes(StandardCharsets.US_ASCII));
        book = TestBooks.save(app, TestBooks.book(8, "epub", locked, FUTURE));
        EpubWebViewActivity a = open();
        assertTrue(a.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.epub_open_error)));
        // No local server may be started for a refused book, so a refused connection is the
        // expected outcome.
        try {
            get(BASE + "OEBPS/chap1.xhtml", null).getResponseCode();
            fail("a refused book is served");
        } catch (IOException expected) {
            // no server was started
        }
    }

    @Test
    public void tableOfContentsListsTheBookAndOpensTheTappedEntry() {
        EpubWebViewActivity a = open();
        a.findViewById(R.id.webview_toolbar_toc_btn).performClick();
        assertEquals(View.VISIBLE, a.tocLayer.getVisibility());
        ListView list = a.tocLayer.findViewById(R.id.toc_list);
        // The NCX has three nav points, one of them nested, and the list is flat: row 1 is the
        // nested "Second part", shown with three leading spaces.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("   Second part", ((TextView) row.findViewById(R.id.abookalib_title_text)).getText().toString());
        // Tapping the row's root layout hides the layer after idle() and sends openPage with the
        // entry's href relative to the package, chap1.xhtml#p2, and the NCX as its source file.
        row.findViewById(R.id.abookalib_root_layout).performClick();
        idle();
        assertEquals(View.INVISIBLE, a.tocLayer.getVisibility());
        String url = lastUrl(a);
        assertTrue(url, url.startsWith("javascript:ReaderApi.openPage(") && url.contains("\"openPageRequest\":{")
                && url.contains("\"contentRefUrl\":\"chap1.xhtml#p2\"") && url.contains("\"sourceFileHref\":\"toc.ncx\""));
    }

    @Test
    public void bookmarksAreStoredListedEditedDeletedAndOpened() {
        EpubWebViewActivity a = open();
        a.findViewById(R.id.webview_toolbar_bookmark_lyaout).performClick();
        // The toolbar button only asks the page for a locator; the page answers through
        // returnBookmarkPage.
        assertEquals("javascript:ReaderApi.addBookmark()", lastUrl(a));
        // Each answer is a locator JSON, then "//", then the text that becomes the bookmark's
        // title; two answers give two bookmarks in the order received.
        bridge(a).returnBookmarkPage("{\"idref\":\"c1\",\"contentCFI\":\"/4/2:0\"}//First chapter.");
        bridge(a).returnBookmarkPage("{\"idref\":\"c2\",\"contentCFI\":\"/4/4:0\"}//Second chapter.");
        idle();
        // Bookmarks are keyed by the copy's file name "B7.epub", not by the numeric book id.
        List<BookmarkEntry> stored = BookmarkStore.getInstance().getBookmarks("B7.epub");
        assertEquals(2, stored.size());
        assertEquals("Second chapter.", stored.get(1).getTitle());
        ImageView icon = a.findViewById(R.id.webview_toolbar_bookmark_btn);
        // With a bookmark on the current page, the toolbar icon switches to the bookmark_on
        // drawable.
        assertEquals(R.drawable.bookmark_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The layer: edit mode, select all, cancel; then check one and delete it; a tap opens the place.
        a.tocLayer.findViewById(R.id.abookalib_go_bookmark_btn).performClick();
        View layer = a.bookmarkLayer;
        assertEquals(View.VISIBLE, layer.getVisibility());
        ListView list = layer.findViewById(R.id.epubviewlib_bookmark_list);
        assertEquals(2, list.getAdapter().getCount());
        layer.findViewById(R.id.bookmark_toolbar_edit_btn).performClick();
        layer.findViewById(R.id.bookmark_toolbar_edit_checkbox_toggle_btn).performClick();
        // Rows expose their checkbox state as the "checkbox_mode_for_ui" string of the adapter's
        // HashMap item: "CHECK" after select all, "NONE" after cancel.
        assertEquals("CHECK", mode(list, 0));
        assertEquals("CHECK", mode(list, 1));
        layer.findViewById(R.id.bookmark_toolbar_edit_cancel_btn).performClick();
        assertEquals("NONE", mode(list, 1));
        layer.findViewById(R.id.bookmark_toolbar_edit_btn).performClick();
        // Row 0 holds c1; after checking it and removing, only the c2 bookmark is left in the
        // store.
        tapRow(list, 0);
        layer.findViewById(R.id.bookmark_toolbar_edit_remove_btn).performClick();
        stored = BookmarkStore.getInstance().getBookmarks("B7.epub");
        assertEquals(1, stored.size());
        assertEquals("c2", stored.get(0).getIdref());
        // Outside edit mode a tap opens the place: contentCFI becomes elementCfi in the openPage
        // call, with the slashes escaped by the JSON encoder.
        tapRow(list, 0);
        idle();
        assertEquals(View.INVISIBLE, layer.getVisibility());
        assertTrue(lastUrl(a).contains("{\"idref\":\"c2\",\"elementCfi\":\"\\/4\\/4:0\"}"));

        // BookmarkActivity: a tap returns the place to the viewer; select all and delete empties the list.
        Container container = ReflectionHelpers.getStaticField(EpubWebViewActivity.class, "bookContainer");
        Intent intent = new Intent(app, BookmarkActivity.class).putExtra("bookname", container.getName())
                .putExtra("container_id", container.getNativePtr()).putExtra("CONTENT_INFO", EpubWebViewActivity.viewerParam);
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        // The title shown comes from dc:title in the generated OPF.
        assertEquals("Plain Book", ((TextView) screen.findViewById(R.id.bookmark_toolbar_title_text)).getText().toString());
        tapRow((ListView) screen.findViewById(R.id.epubviewlib_bookmark_list), 0);
        // A tap sets RESULT_OK with the place; passing that intent to onActivityResult with
        // request code 10 must reopen the same place in the viewer.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        a.onActivityResult(10, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
        assertTrue(lastUrl(a).contains("{\"idref\":\"c2\",\"elementCfi\":\"\\/4\\/4:0\"}"));
        // A fresh BookmarkActivity is built because the first one has already set its result;
        // edit, select all and remove then leave the store empty.
        screen = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        screen.findViewById(R.id.bookmark_toolbar_edit_btn).performClick();
        screen.findViewById(R.id.bookmark_toolbar_edit_checkbox_toggle_btn).performClick();
        screen.findViewById(R.id.bookmark_toolbar_edit_remove_btn).performClick();
        assertTrue(BookmarkStore.getInstance().getBookmarks("B7.epub").isEmpty());
    }

    @Test
    public void settingsAreAppliedToBothReadersStoredAndRestoredOnTheNextOpen() {
        // A light sensor is registered before open(), since night mode follows that sensor.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        EpubWebViewActivity a = open();
        a.findViewById(R.id.webview_toolbar_setting_btn).performClick();
        idle();
        // The dialog is the one kept in settingsDialog; its options object is the static
        // viewerParam's, so every change can be read here directly.
        SettingsDialog d = a.settingsDialog;
        assertTrue(d.isShowing());
        IprEpubViewerParam.ViewOptionInfo options = EpubWebViewActivity.viewerParam.viewOptionInfo;

        d.findViewById(R.id.webview_setting_fontsize_plus).performClick();
        idle();
        // One press of plus takes the text size to 110, and the visible reader receives it at once
        // through applySettings.
        assertEquals(110, options.textSizeIndex);
        assertTrue(lastUrl(a).startsWith("javascript:ReaderApi.applySettings({") && lastUrl(a).contains("\"fontSize\":110"));
        // The hidden reader counts the pages again with the new settings.
        String count = shadowOf(a.hiddenWebView).getLastLoadedUrl();
        assertTrue(count, count.startsWith("javascript:ReaderApi.openPage(") && count.contains("\"fontSize\":110"));
        // Three presses of minus leave the page gap at 0 and show the minimum message as the
        // latest toast, so the index stops at zero.
        for (int i = 0; i < 3; i++) {
            d.findViewById(R.id.webview_setting_pagegap_minus).performClick();
        }
        assertEquals(0, options.pageGapIndex);
        assertEquals(app.getString(R.string.epubviewlib_setting_min_message), ShadowToast.getTextOfLatestToast());
        Spinner fonts = d.findViewById(R.id.webview_setting_fontfamily_spiner);
        // The font spinner offers seven fonts; its listener is called directly with position 4.
        assertEquals(7, fonts.getCount());
        fonts.getOnItemSelectedListener().onItemSelected(fonts, null, 4, 4);
        assertEquals(4, options.fontSelectionIndex);
        // The scroll toggle switches to continuous scrolling, which is stored as the enum's
        // ordinal.
        d.findViewById(R.id.webview_setting_scrollview_toggle).performClick();
        assertEquals(ViewerSettings.ScrollMode.CONTINUOUS.ordinal(), options.scrollModeIndex);

        // Yellow is theme 1; it is sent to the page and also paints the root frame's background
        // colour.
        d.findViewById(R.id.webview_setting_theme_yellow).performClick();
        assertEquals(1, options.themeIndex);
        assertEquals("javascript:ReaderApi.setTheme(1)", lastUrl(a));
        assertEquals(app.getColor(R.color.theme_yellow_background),
                ((ColorDrawable) a.findViewById(R.id.local_rootframeview).getBackground()).getColor());

        d.findViewById(R.id.webview_setting_bright_toggle).performClick();
        ((SeekBar) d.findViewById(R.id.webview_setting_bright_seekbar)).setProgress(250);
        assertEquals(0.25f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // The rotate toggle locks the current orientation; it and the next two toggles are
        // persisted in PreferenceStore.
        d.findViewById(R.id.webview_setting_screenrotate_toggle).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, a.getRequestedOrientation());
        d.findViewById(R.id.webview_setting_volumekey_toggle).performClick();
        d.findViewById(R.id.webview_setting_touchspace_toggle).performClick();
        assertTrue(PreferenceStore.getScreenBrightUse(app) && PreferenceStore.getScreenRotate(app)
                && PreferenceStore.getMoveToVolumeKey(app) && PreferenceStore.getTouchSpace(app));
        // Night mode follows the light sensor; a theme can't be picked meanwhile.
        d.findViewById(R.id.webview_setting_nightmode_toggle).performClick();
        assertTrue(PreferenceStore.getNightMode(app));
        // With night mode on, picking black leaves the theme at 1 and shows the night-mode toast,
        // whose text is asserted as it stands.
        d.findViewById(R.id.webview_setting_theme_black).performClick();
        assertEquals(1, options.themeIndex);
        assertEquals("야간모드 사용중에는 테마를 변경 할 수 없습니다.", ShadowToast.getTextOfLatestToast());

        // Stored with the book and as the global setting; the next open starts with them.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("GLOBAL_SETTING", null));
        DbController db = new DbController(app);
        db.openDatabase();
        IprEpubViewerParam saved = (IprEpubViewerParam) SerializationUtil.deserialize(db.getBookStyleReadium(7));
        db.close();
        assertEquals(110, saved.viewOptionInfo.textSizeIndex);
        assertEquals(1, saved.viewOptionInfo.themeIndex);
        // After closing, a new viewer starts from the stored settings: openBook carries fontSize
        // 110, column gap 0, font 4 and continuous scroll.
        close();
        a = open();
        bridge(a).onReaderInitialized();
        String reopen = lastUrl(a);
        assertTrue(reopen, reopen.contains("\"settings\":{\"syntheticSpread\":\"auto\",\"scroll\":\"scroll-continuous\",\"fontSize\":110,\"columnGap\":0,\"fontSelection\":4}"));
    }

    @Test
    public void aFontSizeChangeCountsEveryChapterAgainForThePageInfoAndSeekBar() throws JSONException {
        EpubWebViewActivity a = open();
        // The visible reader first reports c1 with 2 pages, which starts the count; after that the
        // hidden reader's answers come from counted().
        bridge(a).onPaginationChanged(pages("c1", 0, 0, 2));
        EpubWebViewActivity.Webview2JsBridge counter = counter(a);
        counter.onReaderInitialized();
        // Each idle() lets the viewer send its next openPage to the hidden reader. counted()
        // answers from that command: at fontSize 100, c1 at spine 0 gets 0 + 10 - 8 = 2 pages and
        // c2 at spine 1 gets 3, so the seek bar max becomes 5.
        for (int i = 0; i < 2; i++) {
            idle();
            counter.onPaginationChanged(counted(a, null));
        }
        idle();
        SeekBar bar = a.findViewById(R.id.webview_toolbar_seekbar);
        assertEquals(5, bar.getMax());
        a.findViewById(R.id.webview_toolbar_setting_btn).performClick();
        a.settingsDialog.findViewById(R.id.webview_setting_fontsize_plus).performClick();
        // The reader page answers applySettings for the chapter it shows (c2), then the requests for c1 and c2.
        counter.onPaginationChanged(counted(a, "c2"));
        for (int i = 0; i < 2; i++) {
            idle();
            counter.onPaginationChanged(counted(a, null));
        }
        idle();
        assertEquals(7, bar.getMax());
        assertEquals("1/7", ((TextView) a.findViewById(R.id.webview_toolbar_pageinfo_textview)).getText().toString());
    }

    @Test
    public void aChapterCountFromTheJavaBridgeThreadIsSavedWithoutClosingTheUiThreadsDatabase() throws Exception {
        EpubWebViewActivity a = open();
        bridge(a).onPaginationChanged(pages("c1", 0, 0, 2));
        final EpubWebViewActivity.Webview2JsBridge counter = counter(a);
        counter.onReaderInitialized();
        idle();
        // The UI thread is inside a save (PageLoadedTask) when the JavaBridge thread brings a count.
        DbController db = ((BaseApplication) a.getApplication()).getDatabaseHelper();
        db.openDatabase();
        final String answer = counted(a, null);
        // The count arrives on a separate thread, as JavaScript interface calls do; join() makes
        // it finish before the UI side goes on.
        Thread bridgeThread = new Thread(() -> counter.onPaginationChanged(answer));
        bridgeThread.start();
        bridgeThread.join();
        // This read on the shared helper must still work after the bridge thread's count, so the
        // count path must not have closed the helper.
        db.getBookStyleReadium(7);
        db.close();
        // idle() runs the UI work the count posted; the saved style row then holds c1's count of 2
        // pages as the first entry under the key asserted.
        idle();
        db.openDatabase();
        IprEpubViewerParam saved = (IprEpubViewerParam) SerializationUtil.deserialize(db.getBookStyleReadium(7));
        db.close();
        assertEquals(Integer.valueOf(2), saved.pageInfos.get("100:20:0").get(0));
    }

    @Test
    public void readAloudSpeaksThePageSegmentsWithItsControlsDialogsAndTimer() {
        // Korean must be available to the shadow engine; the generated book's dc:language is ko.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
        EpubWebViewActivity a = open();
        // The engine's init callback is completed by hand with SUCCESS; only then is read-aloud
        // reported available.
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(a.ttsAvailable);
        a.findViewById(R.id.webview_tts_service_btn).performClick();
        idle();
        assertTrue(a.ttsActive);
        assertEquals(View.VISIBLE, a.findViewById(R.id.webview_toolbar_bottom_tts_layout).getVisibility());
        // Starting read-aloud shows the bottom controls and asks the page to refresh; the page
        // replies with its segment count through returnTTSInfo.
        assertEquals("javascript:ReaderApi.refreshPage()", lastUrl(a));
        bridge(a).returnTTSInfo(2);
        idle();
        // With 2 segments reported, reading starts at segment 0.
        assertEquals("javascript:ReaderApi.speakSegment(0)", lastUrl(a));
        bridge(a).returnTTSTextString("First (note) sentence.");
        // Under default preferences the parenthesized text is removed before speaking, leaving the
        // two spaces that surrounded it.
        assertEquals("First  sentence.", shadowOf(a.tts).getLastSpokenText());
        idle(); // spoken: the next segment is asked for
        assertEquals("javascript:ReaderApi.speakSegment(1)", lastUrl(a));

        a.findViewById(R.id.webview_toolbar_tts_pause_btn).performClick();
        // Pause sets ttsMode to 2; resume asks again for the current segment 1, and next and
        // previous move the index by one.
        assertEquals(2, a.ttsMode);
        a.findViewById(R.id.webview_toolbar_tts_resume_btn).performClick();
        assertEquals("javascript:ReaderApi.speakSegment(1)", lastUrl(a));
        a.findViewById(R.id.webview_toolbar_tts_next_btn).performClick();
        assertEquals("javascript:ReaderApi.speakSegment(2)", lastUrl(a));
        a.findViewById(R.id.webview_toolbar_tts_prev_btn).performClick();
        assertEquals("javascript:ReaderApi.speakSegment(1)", lastUrl(a));
        // A page with nothing to read turns to the next page (auto play is on by default).
        bridge(a).returnTTSInfo(0);
        idle();
        // A reply of 0 segments stops reading on the page and sets goNextAfterTts, so the viewer
        // moves on to the next page.
        assertEquals("javascript:ReaderApi.stopTts()", lastUrl(a));
        assertTrue(a.goNextAfterTts);

        a.findViewById(R.id.webview_toolbar_tts_speed).performClick();
        // One speed-up press in the speed dialog shows 1.2x on the toolbar.
        ShadowDialog.getLatestDialog().findViewById(R.id.webview_setting_tts_speedup).performClick();
        assertEquals("1.2x", ((TextView) a.findViewById(R.id.webview_toolbar_tts_speed_tv)).getText().toString());
        a.findViewById(R.id.webview_toolbar_tts_setting_btn).performClick();
        // The settings dialog turns auto play off and the text filter preference on; after this
        // the parenthesized text is spoken unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.webview_setting_tts_auto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.webview_setting_tts_textfilter).performClick();
        assertFalse(PreferenceStore.getTtsAutoPlay(app));
        assertTrue(PreferenceStore.getTtsTextFilter(app));
        bridge(a).returnTTSTextString("Kept (note).");
        assertEquals("Kept (note).", shadowOf(a.tts).getLastSpokenText());
        a.findViewById(R.id.webview_toolbar_tts_stop_btn).performClick();
        idle();
        // Stop clears ttsActive once the posted work has run.
        assertFalse(a.ttsActive);

        // The sleep timer starts reading and stops it after the chosen minutes.
        a.findViewById(R.id.webview_toolbar_setting_btn).performClick();
        a.settingsDialog.findViewById(R.id.webview_setting_ttstimer_toggle).performClick();
        // The timer toggle opens an AlertDialog; spinner position 4 and confirm start reading at
        // once, and after five minutes of main-looper time reading has stopped.
        AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) timer.findViewById(R.id.tts_timer_spinner)).setSelection(4);
        timer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.ttsActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(a.ttsActive);
    }

    @Test
    public void tapsFlingsVolumeKeysAndTheSeekBarTurnPages() {
        EpubWebViewActivity a = open();
        int width = a.getWindowManager().getDefaultDisplay().getWidth();
        // Taps within a few pixels of the right or left edge turn forward or back.
        touch(a, new float[] {width - 5}, 100);
        assertEquals("javascript:ReaderApi.nextPage()", lastUrl(a));
        touch(a, new float[] {5}, 100);
        assertEquals("javascript:ReaderApi.previousPage()", lastUrl(a));
        // Down at width - 20, a move to the middle and up at 20 make a right-to-left fling, which
        // also turns forward.
        touch(a, new float[] {width - 20, width / 2f, 20}, 100);
        assertEquals("javascript:ReaderApi.nextPage()", lastUrl(a));
        // Volume keys turn pages only while the preference is on; when it is off, onKeyDown
        // returns false so the key is left to the system.
        PreferenceStore.setMoveToVolumeKey(app, true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("javascript:ReaderApi.previousPage()", lastUrl(a));
        PreferenceStore.setMoveToVolumeKey(app, false);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

        // The hidden reader counts the pages of each chapter; then the seek bar spans the book.
        bridge(a).onPaginationChanged(pages("c1", 0, 1, 3));
        EpubWebViewActivity.Webview2JsBridge counter =
                (EpubWebViewActivity.Webview2JsBridge) shadowOf(a.hiddenWebView).getJavascriptInterface("LauncherUI");
        counter.onReaderInitialized();
        counter.onPaginationChanged(pages("c1", 0, 0, 3));
        idle();
        // Once c1 is counted, the hidden reader is sent to c2 with no page index.
        assertTrue(shadowOf(a.hiddenWebView).getLastLoadedUrl().contains("\"openPageRequest\":{\"idref\":\"c2\"}"));
        counter.onPaginationChanged(pages("c2", 1, 0, 2));
        idle();
        SeekBar bar = a.findViewById(R.id.webview_toolbar_seekbar);
        assertEquals(5, bar.getMax());
        assertEquals("2/5", ((TextView) a.findViewById(R.id.webview_toolbar_pageinfo_textview)).getText().toString());
        // Position 5 is the fifth page overall: c1 has three, so on release the viewer opens c2 at
        // page index 1.
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertTrue(lastUrl(a), lastUrl(a).contains("\"openPageRequest\":{\"idref\":\"c2\",\"spineItemPageIndex\":1}"));
    }

    @Test
    public void localServerAnswersRangesAndPassesPagesThroughTheListener() throws Exception {
        final List<String> injected = new ArrayList<String>();
        // The EPUB is opened directly with the native SDK and served on a free port, apart from
        // the viewer.
        Container container = EPub3.openBook(epub.getAbsolutePath());
        int port;
        // Binding port 0 lets the system pick an unused port; the socket is closed again so the
        // server can bind that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port;
        LocalHttpServer server = new LocalHttpServer("127.0.0.1", port, container.getDefaultPackage(), true,
                new LocalHttpServer.LocalServerListener() {
                    @Override
                    public byte[] injectScripts(byte[] data, String mimetype, String url, ManifestItem item) {
                        // The listener records each call and returns null; the chapter is still
                        // served with its text, so null leaves the content as it was.
                        injected.add(mimetype + " " + url + " " + item.getId());
                        return null;
                    }
                });
        server.start();
        try {
            // style.css is "p { margin: 0 }\n", 16 bytes long; bytes 2 to 5 are "{ ma", returned
            // with status 206 and Content-Range "bytes 2-5/16".
            HttpURLConnection range = get(base + "/OEBPS/style.css", "bytes=2-5");
            assertEquals(206, range.getResponseCode());
            assertEquals("bytes 2-5/16", range.getHeaderField("Content-Range"));
            assertEquals("{ ma", read(range.getInputStream()));
            // The suffix range -3 gives the last three bytes, while a start of 99, past the 16
            // bytes, gives 416.
            assertEquals(" }\n", read(get(base + "/OEBPS/style.css", "bytes=-3").getInputStream()));
            assertEquals(416, get(base + "/OEBPS/style.css", "bytes=99-").getResponseCode());
            assertEquals(404, get(base + "/OEBPS/missing.png", null).getResponseCode());
            // Paths relative to the package document work too; HTML goes through the listener.
            assertTrue(read(get(base + "/chap2.xhtml", null).getInputStream()).contains("Second chapter."));
            assertEquals("[application/xhtml+xml " + base + "/chap2.xhtml c2]", injected.toString());
        } finally {
            server.stop();
            EPub3.closeBook(container);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    private EpubWebViewActivity open() {
        // A bare Activity plays the library screen; the intent openBookViewer starts is captured
        // and built with setup(), and idle() runs the viewer's posted start-up work.
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBookViewer(library, null, book, false);
        Intent intent = shadowOf(library).getNextStartedActivity();
        controller = Robolectric.buildActivity(EpubWebViewActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private void close() {
        // Clearing the field after destroying makes a second close() a no-op.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EpubWebViewActivity.ReaderJsBridge bridge(EpubWebViewActivity a) {
        // The visible reader's bridge is registered under the JavaScript name "LauncherUI"; tests
        // call its methods as the reader page would.
        return (EpubWebViewActivity.ReaderJsBridge) shadowOf(a.webView).getJavascriptInterface("LauncherUI");
    }

    private static String lastUrl(EpubWebViewActivity a) {
        // Commands the viewer sends are javascript: URLs loaded into the web view, so this returns
        // the latest command.
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    private static EpubWebViewActivity.Webview2JsBridge counter(EpubWebViewActivity a) {
        // The hidden web view registers a different bridge class under the same JavaScript name.
        return (EpubWebViewActivity.Webview2JsBridge) shadowOf(a.hiddenWebView).getJavascriptInterface("LauncherUI");
    }

    /**
     * The hidden reader's report on a spine item (idref, else the one its last command asks for) at that
     * command's settings: like reader.js, more pages for a larger font.
     */
    private static String counted(EpubWebViewActivity a, String idref) throws JSONException {
        String url = shadowOf(a.hiddenWebView).getLastLoadedUrl();
        // The last command looks like javascript:ReaderApi.openPage({...}); the JSON runs from
        // after the first "(" up to, but not including, the closing ")".
        JSONObject data = new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
        idref = idref != null ? idref : data.getJSONObject("openPageRequest").getString("idref");
        // The spine index is looked up in the viewer's copied package, so it matches the index the
        // viewer itself uses.
        int spine = EpubWebViewActivity.contentPackageCopy.getSpineItems().indexOf(EpubWebViewActivity.contentPackageCopy.getSpineItem(idref));
        // For example, c2 at spine 1 with fontSize 110 gives 1 + 11 - 8 = 4 pages; integer
        // division drops any units digit of the font size.
        return pages(idref, spine, 0, spine + data.getJSONObject("settings").getInt("fontSize") / 10 - 8);
    }

    private static String pages(String idref, int spine, int page, int count) {
        // spineItemCount is fixed at 2 to match the generated book, and pageIndex repeats the page
        // index within the chapter.
        return "{\"spineItemCount\":2,\"openPages\":[{\"idref\":\"" + idref + "\",\"spineItemIndex\":" + spine
                + ",\"spineItemPageIndex\":" + page + ",\"spineItemPageCount\":" + count + ",\"pageIndex\":" + page + "}]}";
    }

    /** A touch on the reader going through the given x positions: one is a tap, several a fling. */
    private static void touch(EpubWebViewActivity a, float[] xs, float y) {
        // All events share down time t and are spaced 10 ms apart; the up event lands on the last
        // x.
        long t = SystemClock.uptimeMillis();
        a.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            a.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        a.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        idle();
    }

    private static String mode(ListView list, int row) {
        // Adapter items are HashMaps, and the row's checkbox state is the string under this key.
        return (String) ((HashMap<?, ?>) list.getAdapter().getItem(row)).get("checkbox_mode_for_ui");
    }

    private static void tapRow(ListView list, int row) {
        // A fresh row view is built and its root layout clicked, so the adapter must attach its
        // click handling inside getView.
        list.getAdapter().getView(row, null, list).findViewById(R.id.bookmark_item_root_layout).performClick();
    }

    private static String intercept(EpubWebViewActivity a, String url) throws IOException {
        // The web view client's interception hook is called directly, as the web view would call
        // it for this URL; a null response would fail here.
        WebResourceResponse response = shadowOf(a.webView).getWebViewClient().shouldInterceptRequest(a.webView, url);
        return read(response.getData());
    }

    private static HttpURLConnection get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // Forces the request to be sent, so a stopped server surfaces as an IOException here
        // rather than later.
        connection.getResponseCode();
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop; the body is decoded as UTF-8 once
        // it is all in memory.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A small EPUB 2: two chapters, a style sheet and a nested NCX table of contents. */
    private static File makeEpub(File file) throws IOException {
        // Chapter template: the first %s is the title and the second the first word of p1; the ids
        // p1 and p2 give the anchors the NCX points at.
        String xhtml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                + "<title>%s</title><link rel=\"stylesheet\" href=\"style.css\"/></head><body>"
                + "<p id=\"p1\">%s chapter.</p><p id=\"p2\">More text.</p></body></html>";
        // The container points at OEBPS/content.opf; the manifest ids c1 and c2 are the idrefs
        // used throughout, and the NCX nests n2 inside n1.
        String[][] entries = {
            {"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Plain Book</dc:title>"
                    + "<dc:identifier id=\"id\">urn:test:7</dc:identifier><dc:language>ko</dc:language></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"chap1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"chap2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
            {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<docTitle><text>Plain Book</text></docTitle><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>First</text></navLabel><content src=\"chap1.xhtml\"/>"
                    + "<navPoint id=\"n2\"><navLabel><text>Second part</text></navLabel><content src=\"chap1.xhtml#p2\"/></navPoint></navPoint>"
                    + "<navPoint id=\"n3\"><navLabel><text>Second</text></navLabel><content src=\"chap2.xhtml\"/></navPoint></navMap></ncx>"},
            {"OEBPS/chap1.xhtml", String.format(xhtml, "One", "First")},
            {"OEBPS/chap2.xhtml", String.format(xhtml, "Two", "Second")},
            {"OEBPS/style.css", "p { margin: 0 }\n"},
        };
        // Entries are written in array order as UTF-8, so mimetype comes first in the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }
}
