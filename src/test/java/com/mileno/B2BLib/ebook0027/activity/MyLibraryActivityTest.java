/*
 * Exercises MyLibraryActivity under Robolectric with a local BookServer: the stored shelf, refresh
 * against the server, downloads started by deep links or by page links handed to the WebView's
 * client, edit-mode deletion, the viewer chosen for each book, removal by due date, viewer
 * settings, and the DRM helpers that opening a book rests on. setUp gives each test a server on a
 * free port and a connected Wi-Fi network. tearDown stops the server and resets the activity's
 * static download state and FileUtil's cancel flag, which would otherwise carry over into the next
 * test. Books are placed on the shelf through store and storeWithoutFile, and tests poll with
 * settle until background work shows its result.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static com.mileno.B2BLib.ebook0027.TestBooks.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.ManagedDialogShadow;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.common.DRMUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.FileUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;
import com.mileno.B2BLib.ebook0027.server.BookServer;
import com.sun.net.httpserver.HttpServer;
import com.mileno.B2BLib.ebook0027.utils.DRMManager;
import com.talsara.drm.xsync.DRMFile;
import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** My Library: shelf, refresh, download, edit and delete, open, viewer settings, and the DRM rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class) // managed dialogs as on a device
public class MyLibraryActivityTest {
    /**
     * A due date far enough ahead that no shelf load or open treats the book as overdue.
     */
    private static final String FUTURE = "2099-01-31 23:59:59";
    private static final String DEAD = "http://127.0.0.1:9/apps/"; // nothing listens: no network

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private BookServer server;
    private Context app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        server = BookServer.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // A phone on Wi-Fi (Robolectric's default is mobile data, which asks first).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the per-type lookup and the active network are set, so either way the activity
        // asks, it sees Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
        // These are static, so a download left pending or a request flag left set would leak into
        // the next test.
        MyLibraryActivity.downloadTasks.clear();
        MyLibraryActivity.downloadRequested = false;
        FileUtil.setCancelled(false);
    }

    @Test
    public void shelfShowsTheStoredBooksOrTheEmptyMessage() throws Exception {
        // With nothing stored, the status text shows the empty-library message and no rows appear.
        MyLibraryActivity empty = open(shelf());
        settle(() -> empty.statusText.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.mylibrary_empty), empty.statusText.getText().toString());

        store(1001, "epub", 0, FUTURE, DEAD, "k");
        store(1003, "pdf", 2, "2099-02-01 23:59:59", DEAD, "k");
        MyLibraryActivity a = open(shelf());
        // The shelf is loaded in the background, so the test waits for both rows.
        settle(() -> a.bookAdapter.getCount() == 2);
        assertEquals(View.INVISIBLE, a.statusText.getVisibility());
        View row = row(a, 1003);
        assertEquals("Book 1003", text(row, R.id.textview_title));
        assertTrue(text(row, R.id.textview_author).endsWith("Author 1003"));
        // The stored "2099-02-01 23:59:59" is shown as a date ending in "2099.02.01", after a
        // label.
        assertTrue(text(row, R.id.textview_dueDate).endsWith("2099.02.01"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageview_type).getVisibility()); // PDF icon
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageview_new).getVisibility()); // never opened
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void refreshStoresTheNewDueDateAndDeletesWhatTheServerRevokes() throws Exception {
        String key = login();
        store(1001, "epub", 0, FUTURE, server.baseUrl(), key); // held by reader1
        // A server whose answers carry nothing, so the refresh has no data to change book 1002
        // with.
        HttpServer empty = TestBooks.emptyAnswers();
        store(1002, "epub", 0, FUTURE, "http://127.0.0.1:" + empty.getAddress().getPort() + "/", key); // kept as it is
        store(1006, "epub", 0, FUTURE, server.baseUrl(), key); // not held: Delete_Book
        storeWithoutFile(1005, FUTURE, server.baseUrl(), key); // not held either
        MyLibraryActivity a = open(shelf());
        settle(() -> a.bookAdapter.getCount() > 0);
        a.findViewById(R.id.button_refresh).performClick();
        assertEquals(app.getString(R.string.message_refresh), message());
        // The waiting covers all three effects together: the two revoked books are gone and book
        // 1001 has a new due date.
        settle(() -> TestBooks.load(app, 1006) == null && TestBooks.load(app, 1005) == null
                && !FUTURE.equals(TestBooks.load(app, 1001).getDueDate()));
        // The main looper is idled inside the poll so that the reload posted at the end of the
        // refresh can run.
        settle(() -> { idle(); return a.bookAdapter.getCount() == 2; }); // the shelf reloaded when the refresh ended
        empty.stop(0);
        assertEquals(FUTURE, TestBooks.load(app, 1002).getDueDate());
        // The server's new due date is stored with the time set to the end of the day.
        assertTrue(TestBooks.load(app, 1001).getDueDate().matches("\\d{4}-\\d\\d-\\d\\d 23:59:59"));
        // Deleting a revoked book also removes its folder, while a kept book keeps its folder.
        assertFalse(new File(app.getFilesDir(), "B1006").exists());
        assertTrue(new File(app.getFilesDir(), "B1001").exists());
    }

    @Test
    public void refreshLeavesTheLibrarysDatabaseControllerToTheMainThread() throws Exception {
        String key = login();
        store(1001, "epub", 0, FUTURE, server.baseUrl(), key);
        MyLibraryActivity a = open(shelf());
        settle(() -> a.bookAdapter.getCount() > 0);
        // This leaves the shared database controller open on the main thread while the refresh
        // writes through its own connection.
        a.bookDatabase.openDatabase(); // the main thread is between its open and close
        a.findViewById(R.id.button_refresh).performClick();
        CountDownLatch refreshed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were submitted. The
        // countdown therefore fires only after anything the refresh queued there ahead of it.
        AsyncTask.SERIAL_EXECUTOR.execute(refreshed::countDown); // after the refresh's background work
        // The wait is bounded, so a refresh that never ends fails the test instead of hanging it.
        assertTrue(refreshed.await(15, TimeUnit.SECONDS));
        assertNotEquals(FUTURE, a.bookDatabase.getBookById(1001).getDueDate()); // written; still open here
        a.bookDatabase.close();
    }

    @Test
    public void deepLinkDownloadsTheBookAndItsCover() throws Exception {
        // The server URL is encoded because it sits inside the link's query.
        MyLibraryActivity a = TestBooks.openLink(MyLibraryActivity.class, "ebook://mylibrary?url=" + enc(server.baseUrl())
                + "&id=reader1&name=pass1234&lib_code=L00001&client_code=L00001&book_code=B0003");
        settle(() -> app.getString(R.string.message_download_done).equals(message()));
        BookInfo book = TestBooks.load(app, 1003);
        // The downloaded file's path is stored in the book's language field.
        File file = new File(book.getLanguage());
        assertEquals(new File(app.getFilesDir(), "B0003"), file.getParentFile());
        // ISO-8859-1 maps every byte to one char, so the file's first bytes can be compared as
        // text whatever binary follows.
        assertTrue(new String(read(file), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertEquals("PV02", book.getIsbn());
        assertEquals(View.VISIBLE, row(a, 1003).findViewById(R.id.imageview_type).getVisibility()); // PDF icon (type 2)
        assertEquals(1, a.pendingOpen); // opens when the screen closes
        // The cover is named after the md5 of the book's summary field, with ".jpg" added, in the
        // same folder as the book.
        File cover = new File(file.getParentFile(), EbookApiClient.md5(book.getSummary()) + ".jpg");
        // The cover is fetched after the book itself, so its file is polled for separately.
        settle(cover::exists);
    }

    @Test
    public void footerHomeOpensThePortal() {
        MyLibraryActivity a = open(shelf());
        a.findViewById(R.id.home).performClick();
        Intent portal = shadowOf(a).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("main2", portal.getStringExtra("WEB_INDEX"));
    }

    @Test
    public void deepLinkAudioBookOpensWithItsPlaylist() throws Exception {
        MyLibraryActivity a = deepLink("B0004");
        settle(() -> app.getString(R.string.message_download_done).equals(message()));
        // Robolectric's media player prepares only sources it has been told about, so both
        // unpacked tracks are registered with a length.
        for (String track : new String[] {"01.wav", "02.wav"}) // unpacked; Robolectric's player is told their length
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), "B0004/" + track).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1500, 0));
        ListView playlist = Robolectric.buildActivity(AudioViewerActivity.class,
                assertViewer(a, 1004, AudioViewerActivity.class)).setup().get().findViewById(R.id.listview_playlist);
        settle(() -> playlist.getAdapter() != null && playlist.getAdapter().getCount() == 2); // LIST.txt's tracks
    }

    @Test
    public void deepLinkKeyIsAcceptedForTheDiaryEntryTheAppSends() throws Exception {
        deepLink("B0001");
        settle(() -> app.getString(R.string.message_download_done).equals(message()));
        // The id 1001 is the bookidx the deep link stored for book B0001.
        Intent intent = new Intent(app, DiaryWriteActivity.class).putExtra("BOOK_ID", 1001L);
        DiaryWriteActivity w = Robolectric.buildActivity(DiaryWriteActivity.class, intent).setup().get();
        w.contentsEdit.setText("Read on the bus");
        shadowOf(w).clickMenuItem(R.id.menu_complete);
        settle(w::isFinishing); // the server took it with the key the deep link made
        // The diary is read back from the server with the same key, which proves the entry was
        // accepted there.
        assertTrue(TestBooks.post(server.baseUrl() + "get_book_diary", "auth_key=" + prefs.getAuthKey() + "&book_id=1001")
                .contains("Read on the bus"));
    }

    @Test
    public void pageDownloadUnpacksTheAudioBookIntoItsFolder() throws Exception {
        String key = login();
        MyLibraryActivity a = open(shelf());
        settle(() -> a.statusText.getVisibility() == View.VISIBLE);
        // A damaged copy, whose track cannot be inflated, fails and leaves nothing behind.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // A one-entry ZIP whose 4000 zero bytes are deflated.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("01.wav"));
            zip.write(new byte[4000]);
        }
        byte[] damaged = bytes.toByteArray();
        // A ZIP local header is 30 bytes, followed by the entry name (6 bytes for "01.wav") and
        // the extra field, whose length sits in header bytes 28 and 29. With an empty extra field
        // the index is 30 + 6 + 0 = 36, the first byte of the deflate data. Writing 0xff there
        // sets a block type that DEFLATE reserves, so inflating fails.
        damaged[30 + 6 + (damaged[28] & 0xff | (damaged[29] & 0xff) << 8)] = (byte) 0xff; // a reserved block type
        HttpServer files = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers every path with the damaged bytes.
        files.createContext("/", ex -> {
            ex.sendResponseHeaders(200, damaged.length);
            ex.getResponseBody().write(damaged);
            ex.close();
        });
        files.start();
        // The replacement is made on the URL-encoded form because payload returns the JSON already
        // encoded. It switches the type from 0 to 1, the zip audio type.
        hand(a, payload(1004, "http://127.0.0.1:" + files.getAddress().getPort() + "/books/B0004.zip")
                .replace(enc("\"type\":\"0\""), enc("\"type\":\"1\"")));
        settle(() -> app.getString(R.string.message_download_fail).equals(message()));
        files.stop(0);
        // A failed download stores no record and removes the folder it had started.
        assertNull(TestBooks.load(app, 1004));
        assertFalse(new File(app.getFilesDir(), "B0004").exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String page = get(server.baseUrl() + "mylibrary_test.html?auth_key=" + key + "&client_code=L00001");
        // The server's library test page carries the same downloadEBook link for B0004 that a user
        // would tap.
        Matcher m = Pattern.compile("href=\"(/apps/call/downloadEBook\\([^\"]*B0004[^\"]*\\))\"").matcher(page);
        assertTrue(m.find());
        // The relative href is made absolute with the local server's host and port.
        hand(a, "http://127.0.0.1:" + server.port() + m.group(1));
        settle(() -> app.getString(R.string.message_download_done).equals(message()));
        BookInfo book = TestBooks.load(app, 1004);
        // The download records the auth key in the content URL field and the user id in the
        // thumbnail path field.
        assertEquals(key, book.getContentUrl());
        assertEquals("reader1", book.getThumbnailPath());
        File dir = new File(app.getFilesDir(), "B0004");
        assertTrue(new File(book.getLanguage()).isFile());
        assertTrue(new File(dir, "LIST.txt").isFile());
        // More than a bare 44-byte WAV header, so real track data was inflated.
        assertTrue(new File(dir, "01.wav").length() > 44);
        // The entry's subfolder is kept when the archive is unpacked.
        assertTrue(new File(dir, "images/cover.png").isFile()); // in its subfolder
    }

    @Test
    public void downloadErrorsShowTheirDialogs() throws Exception {
        login();
        MyLibraryActivity a = open(shelf());
        settle(() -> a.statusText.getVisibility() == View.VISIBLE);
        // No network: the file cannot be fetched.
        hand(a, payload(1003, DEAD + "books/B0003.pdf"));
        settle(() -> app.getString(R.string.message_download_fail).equals(message()));
        // The server refuses with <RESULT>401</RESULT> (a wrong auth key).
        hand(a, payload(1001, "http://127.0.0.1:" + server.port() + "/uploadFiles/books/B0001.epub?auth_key=bad"));
        // When the server refuses, the dialog opens with the result code and the contents_pv value
        // from the payload.
        settle(() -> String.valueOf(message()).startsWith("[code = 401] [contentsPv = PV01]"));
        // Neither failed download leaves a record behind.
        assertNull(TestBooks.load(app, 1001));
        assertNull(TestBooks.load(app, 1003));
        // The page's alerts, each with its own message, which may hold ")".
        hand(a, "http://127.0.0.1/apps/call/alertMessage(" + enc("{\"message\":\"대출 기간(14일)\"}") + ")");
        assertEquals("대출 기간(14일)", message());
        hand(a, "http://127.0.0.1/apps/call/alertMessage(" + enc("{\"message\":\"반납했습니다.\"}") + ")");
        assertEquals("반납했습니다.", message());
        // After a refusal, and after a second failure, the next download still starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        hand(a, payload(1003, DEAD + "books/B0003.pdf"));
        settle(() -> app.getString(R.string.message_download_fail).equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the stored, valid key, the same book now downloads and is saved.
        hand(a, payload(1003, "http://127.0.0.1:" + server.port() + "/uploadFiles/books/B0003.pdf?auth_key=" + prefs.getAuthKey()));
        settle(() -> TestBooks.load(app, 1003) != null);
    }

    @Test
    public void editModeDeletesTheSelectedBooks() throws Exception {
        store(1001, "epub", 0, FUTURE, DEAD, "k");
        store(1003, "pdf", 2, FUTURE, DEAD, "k");
        storeWithoutFile(1006, FUTURE, DEAD, "k");
        MyLibraryActivity a = open(shelf());
        settle(() -> a.bookAdapter.getCount() == 3);
        // The same button first switches to edit mode and, once in edit mode, asks to delete the
        // selection.
        a.findViewById(R.id.button_myinfo).performClick(); // edit
        assertTrue(prefs.isCheckMode());
        View row = row(a, 1003);
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkbox).getVisibility());
        // In edit mode, tapping the cover toggles the row's checkbox.
        row.findViewById(R.id.imageview).performClick(); // select
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        row(a, 1006).findViewById(R.id.imageview).performClick();
        a.findViewById(R.id.button_myinfo).performClick(); // delete
        assertEquals(app.getString(R.string.message_confirm_delete), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion and the shelf reload run on the main looper after the confirmation.
        idle();
        assertNull(TestBooks.load(app, 1003));
        assertNull(TestBooks.load(app, 1006));
        assertNotNull(TestBooks.load(app, 1001));
        // The deleted book's folder is removed along with its record.
        assertFalse(new File(app.getFilesDir(), "B1003").exists());
        assertEquals(1, a.bookAdapter.getCount());
        a.findViewById(R.id.button_mylib).performClick(); // done
        assertFalse(prefs.isCheckMode());
        assertEquals(View.GONE, row(a, 1001).findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void viewButtonStartsTheViewerForTheBookType() throws Exception {
        store(1001, "epub", 0, FUTURE, DEAD, "k");
        store(1003, "pdf", 2, FUTURE, DEAD, "k");
        store(1004, "zip", 1, FUTURE, DEAD, "k");
        BookInfo other = TestBooks.book(1002, "epub", new File("x"), FUTURE);
        other.setPublisher("YESB"); // another store's book: that store's app reads it
        TestBooks.save(app, other);
        MyLibraryActivity a = open(shelf());
        settle(() -> a.bookAdapter.getCount() == 4);
        assertViewer(a, 1001, EpubViewerActivity.class);
        assertViewer(a, 1003, PdfViewerActivity.class);
        assertViewer(a, 1004, AudioViewerActivity.class);
        // A book whose publisher belongs to another store is not opened in this app.
        row(a, 1002).findViewById(R.id.button_view).performClick();
        idle();
        // that app is not installed here: its store page opens
        assertEquals("market://details?id=com.incube.epub", shadowOf(a).getNextStartedActivity().getDataString());

        prefs.setDeviceMode(false); // unregistered device
        row(a, 1003).findViewById(R.id.button_view).performClick();
        // An unregistered device starts no viewer and shows the device-authentication message
        // instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.message_device_auth_fail), message());
    }

    @Test
    public void overdueBookIsRefusedAndThenRemoved() throws Exception {
        // The due date lies in the past, so the deep link's book is refused.
        store(1005, "epub", 0, "2000-01-01 00:00:00", DEAD, "k");
        Uri link = Uri.parse("ebook://mylibrary?url=" + enc(server.baseUrl())
                + "&id=reader2&name=book5678&lib_code=L00001&client_code=L00001&book_code=B1005");
        MyLibraryActivity a = open(new Intent(Intent.ACTION_VIEW, link, app, MyLibraryActivity.class));
        // The refusal shows at once when the screen opens, without waiting.
        assertEquals(app.getString(R.string.message_alert_due_over), message());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The overdue book's record and folder are removed in the background after the refusal.
        settle(() -> TestBooks.load(app, 1005) == null);
        assertFalse(new File(app.getFilesDir(), "B1005").exists());
    }

    @Test
    public void viewerSettingsAreStoredForOpenBookViewer() throws Exception {
        store(1001, "epub", 0, FUTURE, DEAD, "k");
        MyLibraryActivity a = open(shelf());
        settle(() -> a.bookAdapter.getCount() == 1);
        a.findViewById(R.id.btn_viewer_settings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.toggle_viewerchange).performClick();
        // Switching on the alternative viewer also switches on page sync, which the next toggle
        // then turns off.
        assertTrue(PreferenceStore.getViewerType(app));
        assertTrue(PreferenceStore.getViewerPageSync(app)); // switched on with the viewer
        d.findViewById(R.id.toggle_viewersync).performClick();
        assertFalse(PreferenceStore.getViewerPageSync(app));
        d.findViewById(R.id.btn_dialog_close).performClick();
        // With the web viewer chosen, an epub opens in EpubWebViewActivity, which receives the
        // whole BookInfo under "ebookData".
        Intent viewer = assertViewer(a, 1001, EpubWebViewActivity.class);
        assertEquals(1001L, ((BookInfo) viewer.getParcelableExtra("ebookData")).getBookId());
    }

    @Test
    public void aBookOfAnotherFormatOpensInTheChosenWebViewer() throws Exception {
        // A txt book of type 0 opens in the chosen web viewer like an epub.
        store(1006, "txt", 0, FUTURE, DEAD, "k");
        PreferenceStore.setViewerType(app, true);
        MyLibraryActivity a = open(shelf());
        settle(() -> a.bookAdapter.getCount() == 1);
        Intent viewer = assertViewer(a, 1006, EpubWebViewActivity.class);
        assertEquals(1006L, ((BookInfo) viewer.getParcelableExtra("ebookData")).getBookId());
    }

    @Test
    public void dueDatesThatArePastOrUnreadableRemoveTheBook() throws Exception {
        store(1001, "epub", 0, FUTURE, DEAD, "k");
        // A due date in a format that cannot be read is handled like a past one, and the book is
        // removed.
        store(1002, "epub", 0, "31.01.2099", DEAD, "k");
        store(1003, "pdf", 2, "2000-01-01 00:00:00", DEAD, "k");
        storeWithoutFile(1006, "2000-01-01 00:00:00", DEAD, "k");
        MyLibraryActivity a = open(shelf());
        // All three removals run in the background on open, so they are polled. Book 1006 has no
        // file but is removed by its date all the same.
        settle(() -> TestBooks.load(app, 1002) == null && TestBooks.load(app, 1003) == null && TestBooks.load(app, 1006) == null);
        // Runs the shelf reload that follows the removals.
        idle();
        assertEquals(1, a.bookAdapter.getCount());
        assertNotNull(TestBooks.load(app, 1001));
    }

    @Test
    public void licenceIsRefusedForADrmFileAndNotNeededForAPlainOne() throws Exception {
        prefs.setLibCode("L00001");
        File dir = new File(app.getFilesDir(), "B0004");
        dir.mkdirs();
        File plain = new File(dir, "book.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain))) {
            zip.putNextEntry(new ZipEntry("01.wav"));
            zip.write("RIFF....WAVE".getBytes(StandardCharsets.US_ASCII));
        }
        File drm = new File(dir, "drm.zip");
        // These bytes are not a ZIP, so the DRM layer sees a protected file that needs a licence.
        write(drm, "XSYNC protected content".getBytes(StandardCharsets.US_ASCII));
        write(new File(dir, "01.wav"), "RIFF....WAVE".getBytes(StandardCharsets.US_ASCII));
        BookInfo book = new BookInfo();
        book.setPath("B0004");
        book.setThumbUrl("zip");
        book.setIsbn("PV03");
        book.setVolume("SP1004");
        book.setShelf("L00001");

        DRMUtil util = new DRMUtil();
        util.startWithDomain("key", "reader1", "L00001", app);
        // Both publishers go through the same path: the plain ZIP opens, and the protected file is
        // refused.
        for (String publisher : new String[] {"Y2BK", "eKPC"}) {
            book.setPublisher(publisher);
            book.setLanguage(plain.getPath());
            // A ZIP without DRM opens directly and shows its single entry.
            DRMZipFile zip = util.openZipFile(book, "L00001");
            assertEquals(1, zip.getAllEntriesCounts());
            util.closeZipFile(zip);
            book.setLanguage(drm.getPath());
            try {
                util.openZipFile(book, "L00001");
                fail(publisher);
            } catch (DRMUtil.DRMException e) {
                // refused: every licence request is
            }
        }
        // The session's URL is the track resolved inside the book's folder, filesDir/B0004/01.wav.
        DRMSession session = util.openSession(book, new File("01.wav"), "L00001");
        assertEquals(new File(dir, "01.wav").getPath(), session.GetUrl());
        util.closeSession(session);
        util.stop();

        // A shared instance. Its server is started before files are opened and released at the
        // end.
        DRMManager manager = DRMManager.getInstance(app);
        manager.startServer();
        DRMFile protectedFile = manager.openFile(drm.getPath());
        assertTrue(protectedFile.IsDRMFile());
        // A protected file's licence install fails here, while a plain file needs none and reports
        // success.
        assertFalse(manager.installFileLicense(protectedFile, book));
        DRMFile plainFile = manager.openFile(plain.getPath());
        assertFalse(plainFile.IsDRMFile());
        assertTrue(manager.installFileLicense(plainFile, book));
        manager.release();
    }

    // ---- helpers ----

    /** The library opened by its deep link for reader1's book. */
    private MyLibraryActivity deepLink(String bookCode) throws IOException {
        Uri link = Uri.parse("ebook://mylibrary?url=" + enc(server.baseUrl())
                + "&id=reader1&name=pass1234&lib_code=L00001&client_code=L00001&book_code=" + bookCode);
        return open(new Intent(Intent.ACTION_VIEW, link, app, MyLibraryActivity.class));
    }

    private Intent shelf() {
        // MY_INDEX 1 opens the shelf itself, matching what the portal's my-library button sends.
        return new Intent(app, MyLibraryActivity.class).putExtra("MY_INDEX", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static MyLibraryActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, so its first shelf load has
        // been started.
        return Robolectric.buildActivity(MyLibraryActivity.class, intent).setup().get();
    }

    /** Hands a URL to the library WebView's client, as the WebView does when a page link is followed. */
    private static void hand(MyLibraryActivity a, String url) {
        WebView web = a.findViewById(R.id.webview);
        // The returned boolean is ignored: only the client's side effects are checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String payload(long id, String fileUrl) throws IOException {
        // The bookcode is "B" followed by the id modulo 10000, so 1003 gives "B1003". The format
        // is the file's extension with any query dropped: ".../B0001.epub?auth_key=bad" gives
        // "epub".
        String json = "{\"bookidx\":\"" + id + "\",\"bookcode\":\"B" + id % 10000 + "\",\"bookimage\":\"\",\"comcode\":\"Y2BK\","
                + "\"contents_pv\":\"PV01\",\"bookname\":\"T\",\"bookauthor\":\"A\",\"filename\":\"" + fileUrl + "\","
                + "\"format\":\"" + fileUrl.replaceAll(".*\\.(\\w+)(\\?.*)?$", "$1") + "\",\"filesize\":\"10\",\"type\":\"0\","
                + "\"bookpubname\":\"P\",\"lenddt\":\"2024-01-01 09:00:00\",\"returnduedt\":\"" + FUTURE + "\",\"sppid\":\"S\"}";
        // The JSON is URL-encoded as the call's single argument.
        return "http://127.0.0.1/apps/call/downloadEBook(" + enc(json) + ")";
    }

    private Intent assertViewer(MyLibraryActivity a, long id, Class<?> viewer) throws Exception {
        row(a, id).findViewById(R.id.button_view).performClick();
        // Runs the posted start so that it is recorded.
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(viewer.getName(), started.getComponent().getClassName());
        // Every viewer receives the book id as a long under "BOOK_ID", and -1 marks a missing
        // extra.
        assertEquals(id, started.getLongExtra("BOOK_ID", -1));
        return started;
    }

    /**
     * Builds a fresh row for the book through the adapter (no view to reuse), so it reflects the
     * current check mode. Fails if no row has that id.
     */
    private static View row(MyLibraryActivity a, long id) {
        ListView list = a.findViewById(R.id.mylib_listview);
        for (int i = 0; i < a.bookAdapter.getCount(); i++) {
            if (a.bookAdapter.getItem(i).getBookId() == id) {
                return a.bookAdapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static CharSequence message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null until a dialog has been shown, so settle can poll this without failing.
        return d == null ? null : shadowOf(d).getMessage();
    }

    /** A registered device of reader1 (L00001), as the login leaves the preferences. */
    private String login() throws Exception {
        // Registers reader1's device on the server and stores the preferences a successful login
        // would leave.
        String key = TestBooks.register(server);
        prefs.setAuthKey(key);
        prefs.setClientCode("L00001");
        prefs.setLibCode("L00001");
        prefs.setHostUrl(server.baseUrl());
        prefs.setLoginedUserName("reader1");
        return key;
    }

    /** A stored book (TestBooks) in its folder filesDir/B<id>, with type, loan server and auth key. */
    private void store(long id, String format, int type, String due, String host, String key) throws IOException {
        // Each book lives in its own folder filesDir/B<id>, which the tests check to see whether
        // deletions remove files.
        File dir = new File(app.getFilesDir(), "B" + id);
        dir.mkdirs();
        File file = new File(dir, "book." + format);
        // One byte is enough, because the tests check only that the file exists.
        write(file, new byte[] {1});
        BookInfo b = TestBooks.book(id, format, file, due);
        // The revision field holds the book type. As these tests use it, 0 is epub, 1 is zip audio
        // and 2 is pdf.
        b.setRevision(type);
        b.setSeries("jpg");
        // The subtitle holds the loan server that a refresh asks, and the content URL holds the
        // auth key it sends.
        b.setSubtitle(host);
        b.setContentUrl(key);
        TestBooks.save(app, b);
    }

    private void storeWithoutFile(long id, String due, String host, String key) {
        TestBooks.storeWithoutFile(app, id, due, host, key);
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String url) throws IOException {
        return new String(read((HttpURLConnection) new URL(url).openConnection()), StandardCharsets.UTF_8);
    }

    /**
     * Throws for an error status instead of returning the error body.
     */
    private static byte[] read(HttpURLConnection c) throws IOException {
        try (java.io.InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(File f) throws IOException {
        // Reads the whole file into memory.
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    private static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private static String enc(String s) throws IOException {
        // Encodes a space as "+", and "(" and ")" as %28 and %29.
        return URLEncoder.encode(s, "UTF-8");
    }
}
