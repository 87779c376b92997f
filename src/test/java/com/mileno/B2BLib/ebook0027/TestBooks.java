package com.mileno.B2BLib.ebook0027;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.server.BookServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test data: stores a book row the way the library's download stores one (a plain file, Y2BK); reads it
 * back; waits for the app's background work; opens a link as a phone does; registers reader1's device
 * with the server stand-in.
 */
public final class TestBooks {

    /** A book row as the download stores it; change fields, then save(). */
    public static BookInfo book(long bookId, String format, File file, String due) {
        BookInfo book = new BookInfo();
        book.setBookId(bookId);
        book.setPath("B" + bookId);
        book.setPublisher("Y2BK");
        book.setIsbn("pv");
        book.setLanguage(file.getAbsolutePath());
        book.setThumbUrl(format);
        book.setSummary("");
        book.setSeries("jpg");
        book.setCoverPath("");
        book.setSubtitle("http://127.0.0.1/apps/");
        book.setTitle("Book " + bookId);
        book.setAuthor("Author " + bookId);
        book.setGenre("Publisher");
        book.setOwnedTime("2026-01-01 00:00:00");
        book.setDueDate(due);
        book.setContentUrl("key");
        book.setThumbnailPath("reader1");
        book.setSortName("L00001");
        book.setShelf("LIB");
        return book;
    }

    public static BookInfo save(Context context, BookInfo book) {
        DbController db = new DbController(context);
        db.openDatabase();
        db.insertBook(book);
        db.close();
        return book;
    }

    public static BookInfo store(Context context, long bookId, String format, File file, String due) {
        return save(context, book(bookId, format, file, due));
    }

    /** A book of another store, as its page download stores it: without a file of its own. */
    public static BookInfo storeWithoutFile(Context context, long bookId, String due, String host, String key) {
        BookInfo book = book(bookId, "epub", new File("x"), due);
        book.setLanguage("");
        book.setSubtitle(host);
        book.setContentUrl(key);
        return save(context, book);
    }

    /** The stored row of a book, or null. */
    public static BookInfo load(Context context, long bookId) {
        DbController db = new DbController(context);
        db.openDatabase();
        try {
            return db.getBookById(bookId);
        } finally {
            db.close();
        }
    }

    /** Runs the main looper while the app's background work and requests run, until done or 15 s pass. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens a link as a phone does: resolved through the manifest to an exported activity, the expected one. */
    public static <T extends Activity> T openLink(Class<T> expected, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertTrue("no exported activity for " + link, info != null && info.activityInfo.exported);
        assertEquals(expected.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(expected, intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
    }

    /** A form POST to the server stand-in, as the app's API client sends one; returns the reply. */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers reader1's device (L00001) as the login does; returns the auth key. */
    public static String register(BookServer server) throws IOException {
        String xml = post(server.baseUrl() + "register_device2.html",
                "user_id=reader1&user_pw=pass1234&client_code=L00001&device_id=" + EbookApiClient.md5("reader1"));
        return xml.replaceAll("(?s).*<auth_key>(.*)</auth_key>.*", "$1");
    }

    /**
     * A local API server that records what the app sends ("path?form") and answers result 200; the
     * app's host_url points at it. Stop it after the test.
     */
    public static HttpServer recordingApi(AppPreferences prefs, List<String> calls) throws IOException {
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                calls.add(ex.getRequestURI().getPath() + "?" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] xml = "<result><RESULT>200</RESULT></result>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
            ex.close();
        });
        api.start();
        prefs.setHostUrl("http://127.0.0.1:" + api.getAddress().getPort() + "/");
        return api;
    }

    /** A local server whose every answer is 200 with an empty body. Stop it after the test. */
    public static HttpServer emptyAnswers() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        return server;
    }
}
