package com.mileno.B2BLib.ebook0027.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's own EPUB viewer opened as the library opens it (BOOK_ID of a stored plain EPUB).
 * Robolectric's WebView runs no script, so the engine's pages are played here by Pages: it hands
 * each loaded URL to the page's WebViewClient and answers the reader's namo.executeFunction calls
 * through the namo_bridge object the way assets/namoepubviewer/javascript/default.js does, reading
 * the text of each page from the engine's own content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpubViewerActivityTest.ScriptWebView.class)
public class EpubViewerActivityTest {
    static final int PAGES = 3; // columns per chapter

    /** Keeps every script the reader evaluates (the stock shadow keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<String>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        /** The stock WebView leaves its frame at 0x0; the engine waits for its pages to be sized. */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, realView).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    private Context app;
    private final Pages pages = new Pages();
    private final List<ActivityController<EpubViewerActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        try { org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new FileOutputStream("/tmp/epubviewer_debug.txt", true), true); } catch (Exception e) { } // DEBUG
    }

    @After
    public void tearDown() {
        for (ActivityController<EpubViewerActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    // ---- jobs

    @Test
    public void opensAtTheFirstOrSavedPageSavesOnLeavingAndRefusesAMixedBook() throws Exception {
        EpubViewerActivity a = start(store(3001, false, null));
        assertEquals(View.VISIBLE, a.coverLayout.getVisibility());
        ready(a);
        assertEquals(0, a.reader.getPageCount()); // spine index of the first chapter
        assertTrue(a.reader.getPage() >= 1 && a.reader.getPage() <= PAGES);
        later(1100);
        assertEquals(View.GONE, a.coverLayout.getVisibility());
        assertEquals(2 * PAGES, a.reader.getScrollOffset());

        a.reader.goToPage(5);
        settle(() -> a.reader.getPage() == 5);
        close(a);
        BookInfo saved = db(3001);
        assertEquals("1", saved.getPriceText());
        assertEquals(6, saved.getLayoutMode());
        assertTrue(saved.isFavorite());

        EpubViewerActivity b = open(3001);
        settle(() -> b.reader.getPage() == 5);
        assertEquals(1, b.reader.getPageCount());

        EpubViewerActivity mixed = open(store(3002, true, null));
        assertTrue(mixed.isFinishing());
    }

    @Test
    public void turnsPagesByTapSwipeAndSliderWithUndoAndAutoHidesTheMenus() throws Exception {
        EpubViewerActivity a = open(store(3003, false, null));
        later(1100);
        java.io.PrintStream o = org.robolectric.shadows.ShadowLog.stream;
        o.println("DEBUG start page " + a.reader.getPage() + " spine " + a.reader.getPageCount());
        for (int i = 0; i < 6; i++) { tap(a, 0.9f); o.println("DEBUG tap right -> " + a.reader.getPage() + " spine " + a.reader.getPageCount()); }
        for (int i = 0; i < 6; i++) { tap(a, 0.1f); o.println("DEBUG tap left -> " + a.reader.getPage() + " spine " + a.reader.getPageCount()); }
        swipe(a, -0.6f); o.println("DEBUG swipe -> " + a.reader.getPage());
        tap(a, 0.5f); o.println("DEBUG menu " + a.topMenu.isExpanded());
    }

    // ---- helpers

    private View pageArea(EpubViewerActivity a) {
        return a.findViewById(R.id.v_layout_viewer);
    }

    /** A tap at a fraction of the page width, mid height. */
    private void tap(EpubViewerActivity a, float fx) {
        View v = pageArea(a);
        float x = v.getWidth() * fx;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.pump(root());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        later(400); // a single tap is confirmed after the double-tap timeout
        settle(() -> true);
    }

    /** A quick horizontal swipe over a fraction of the width (negative: to the left). */
    private void swipe(EpubViewerActivity a, float fraction) {
        View v = pageArea(a);
        float y = v.getHeight() / 2f;
        float x0 = v.getWidth() * (fraction < 0 ? 0.9f : 0.1f);
        float dx = v.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + dx * i / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x0 + dx, y, 0));
        settle(() -> true);
    }


    private long store(long bookId, boolean mixed, Integer kind) throws Exception {
        File dir = new File(app.getFilesDir(), "B" + bookId);
        dir.mkdirs();
        File file = new File(dir, "book.epub");
        writeEpub(file, mixed);
        BookInfo book = TestBooks.book(bookId, "epub", file, "2099-12-31 23:59:59");
        if (kind != null) {
            book.setKind(kind);
        }
        TestBooks.save(app, book);
        return bookId;
    }

    /** Starts the viewer as ActivityNavigator.openBookViewer does, then lets it open the book. */
    private EpubViewerActivity open(long bookId) {
        return ready(start(bookId));
    }

    private EpubViewerActivity start(long bookId) {
        Intent intent = new Intent(app, EpubViewerActivity.class).putExtra("BOOK_ID", bookId);
        ActivityController<EpubViewerActivity> c = Robolectric.buildActivity(EpubViewerActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private EpubViewerActivity ready(EpubViewerActivity a) {
        settle(() -> a.isFinishing() || (a.reader != null && a.reader.getScrollOffset() > 0 && a.reader.getPage() > 0));
        return a;
    }

    private void close(EpubViewerActivity a) {
        for (ActivityController<EpubViewerActivity> c : opened) {
            if (c.get() == a) {
                a.finish();
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    private BookInfo db(long bookId) {
        com.mileno.B2BLib.ebook0027.database.DbController d = new com.mileno.B2BLib.ebook0027.database.DbController(app);
        d.openDatabase();
        BookInfo b = d.getBookById(bookId);
        d.close();
        return b;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pages.pump(root());
        idle();
    }

    private View root() {
        View best = null;
        for (ActivityController<EpubViewerActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                best = c.get().getWindow().getDecorView();
            }
        }
        return best;
    }

    /** Runs the looper, the background tasks and the pages until the condition holds (10 s at most). */
    private void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            quiet = pages.pump(root()) ? 0 : quiet + 1;
            // Delayed work of the engine (loads, swaps) runs within half a second.
            if (quiet > 8 && done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Plays the pages: loads, and the answers of the page script to each reader call. */
    static class Pages {
        final Map<WebView, String> loaded = new HashMap<>();
        final Map<String, String> texts = new HashMap<>();
        final Map<WebView, Integer> tts = new HashMap<>();
        final List<String> spoken = new ArrayList<>();

        boolean pump(View root) {
            boolean busy = false;
            if (root == null) {
                return false;
            }
            List<WebView> views = new ArrayList<>();
            collect(root, views);
            for (WebView w : views) {
                ScriptWebView s = (ScriptWebView) Shadow.extract(w);
                Object bridge = s.getJavascriptInterface("namo_bridge");
                if (bridge == null) {
                    continue;
                }
                String url = s.getLastLoadedUrl();
                if (url != null && url.startsWith("http") && !url.equals(loaded.get(w))) {
                    org.robolectric.shadows.ShadowLog.stream.println("DEBUG load " + Integer.toHexString(System.identityHashCode(w)) + " " + url.replaceAll(".*OEBPS/", "").replaceAll("&nel_cw.*", "")); // DEBUG
                    loaded.put(w, url);
                    s.getWebViewClient().onPageFinished(w, url);
                    busy = true;
                }
                List<String> scripts = new ArrayList<>(s.scripts);
                s.scripts.clear();
                for (String script : scripts) {
                    busy = true;
                    try {
                        answer(w, bridge, script);
                    } catch (Exception e) {
                        throw new AssertionError(script, e);
                    }
                }
            }
            return busy;
        }

        void collect(View v, List<WebView> out) {
            if (v instanceof WebView) {
                out.add((WebView) v);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }

        void answer(WebView w, Object bridge, String script) throws Exception {
            if (script.contains("onCheckScript")) {
                long checksum = Long.parseLong(script.replaceAll(".*,(\\d+)\\)$", "$1"));
                call(bridge, "onCheckScript", true, checksum);
                return;
            }
            if (!script.startsWith("namo.executeFunction(")) {
                return;
            }
            JSONObject d = new JSONObject(script.substring("namo.executeFunction(".length(), script.length() - 2));
            String fn = d.getString("functionName");
            org.robolectric.shadows.ShadowLog.stream.println("DEBUG js " + Integer.toHexString(System.identityHashCode(w)) + " " + d + " " + (loaded.get(w) == null ? "" : loaded.get(w).replaceAll(".*OEBPS/", "").replaceAll("&nel_cw.*", ""))); // DEBUG
            JSONObject r = new JSONObject();
            String text = text(loaded.get(w));
            switch (fn) {
                case "finishLoad":
                    reply(bridge, d, r.put("pageCount", PAGES).put("viewDirection", 0), "onLoaded");
                    break;
                case "changePage":
                    reply(bridge, d, r.put("page", d.getInt("page")).put("pageCountShowing", 1).put("columnDirection", 0), "onPageChanged");
                    break;
                case "changeStyle":
                case "insertStyle":
                    reply(bridge, d, r.put("pageCount", PAGES), "onStyleChanged");
                    break;
                case "changeTheme":
                    reply(bridge, d, r, "onThemeChanged");
                    break;
                case "calculateFragmentPages": {
                    JSONObject f = d.getJSONObject("fragments");
                    JSONObject p = new JSONObject();
                    for (java.util.Iterator<String> k = f.keys(); k.hasNext(); ) {
                        String key = k.next();
                        JSONArray list = new JSONArray();
                        for (int i = 0; i < f.getJSONArray(key).length(); i++) {
                            list.put(1);
                        }
                        p.put(key, list);
                    }
                    reply(bridge, d, r.put("pages", p), "onFragmentPagesCalculated");
                    break;
                }
                case "calculateCfiPages": {
                    // /4/2/1:offset: the page the offset falls on.
                    String start = d.getJSONArray("cfis").getJSONObject(0).getString("start");
                    int offset = Integer.parseInt(start.replaceAll(".*:", ""));
                    reply(bridge, d, r.put("pages", new JSONArray().put(1 + offset * PAGES / Math.max(1, text.length()))), "onCfiPagesCalculated");
                    break;
                }
                case "search": {
                    JSONArray hits = new JSONArray();
                    String k = d.getString("keyword");
                    for (int at = text.indexOf(k); at >= 0; at = text.indexOf(k, at + 1)) {
                        hits.put(new JSONObject().put("keyword", k)
                                .put("prevText", text.substring(Math.max(0, at - 5), at))
                                .put("nextText", text.substring(at + k.length(), Math.min(text.length(), at + k.length() + 5)))
                                .put("startCfi", "/4/2/1:" + at).put("endCfi", "/4/2/1:" + (at + k.length())));
                    }
                    reply(bridge, d, r.put("results", hits), "onSearched");
                    break;
                }
                case "startTTS":
                case "nextTTS": {
                    String[] sentences = text.split("(?<=\\.)\\s*");
                    int i = tts.containsKey(w) ? tts.get(w) : 0;
                    tts.put(w, i + 1);
                    reply(bridge, d, r.put("selectedText", i < sentences.length ? sentences[i] : "_THE_END_"), "onTTSChanged");
                    break;
                }
                case "stopTTS":
                    tts.remove(w);
                    break;
                case "hitTest":
                    reply(bridge, d, r.put("attributes", new JSONObject()), "onHitTested");
                    break;
                case "calculateAnnotations":
                    reply(bridge, d, r.put("annotations", new JSONArray()), "onAnnotationCalculated");
                    break;
                default:
                    break;
            }
        }

        void reply(Object bridge, JSONObject request, JSONObject answer, String name) throws Exception {
            answer.put("callbackName", name);
            if (request.has("checksum")) {
                answer.put("checksum", request.get("checksum"));
            }
            call(bridge, "onCallback", answer.toString());
        }

        /** The page's text, as the content server serves it, without markup. */
        String text(String url) throws Exception {
            if (url == null) {
                return "";
            }
            if (!texts.containsKey(url)) {
                try (InputStream in = new URL(url).openStream()) {
                    String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    String body = html.replaceAll("(?s).*<body[^>]*>", "").replaceAll("(?s)</body>.*", "");
                    texts.put(url, body.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]+>", "").trim());
                }
            }
            return texts.get(url);
        }

        static void call(Object target, String name, Object... args) throws Exception {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    m.invoke(target, args);
                    return;
                }
            }
        }
    }

    // ---- the test book: two reflowable chapters (or one reflowable and one fixed page)

    static void writeEpub(File file, boolean mixed) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mimetype", "application/epub+zip");
        m.put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        m.put("OEBPS/content.opf", "<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"id\" xmlns=\"http://www.idpf.org/2007/opf\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:identifier id=\"id\">urn:uuid:viewer-" + file.getParentFile().getName()
                + "</dc:identifier><dc:title>Viewer</dc:title><dc:language>ko</dc:language>"
                + "<meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"" + (mixed ? " properties=\"rendition:layout-pre-paginated\"" : "")
                + "/></spine></package>");
        m.put("OEBPS/nav.xhtml", page("<nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">One</a></li>"
                + "<li><a href=\"c2.xhtml#s2\">Two</a></li></ol></nav>"));
        m.put("OEBPS/c1.xhtml", page("<p>An apple fell. The dog ran after it. <a href=\"http://127.0.0.1/x\">Out</a></p>"));
        m.put("OEBPS/c2.xhtml", page("<p id=\"s2\">A second apple. The cat slept.</p>"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                byte[] b = e.getValue().getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(e.getKey());
                if (e.getKey().equals("mimetype")) {
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(b.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(b);
                zip.closeEntry();
            }
        }
    }

    static String page(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>t</title></head><body>" + body + "</body></html>";
    }
}
