/*
 * Builds small EPUB zip files in the app's cache folder and drives the engine end to end under
 * Robolectric. EpubFactory supplies the library database, a content server fed by ZipProvider, a
 * parser and a view. setUp writes book2 and book3 and starts a server over book2. Each server
 * reads a single zip, so a test that needs another book destroys that server and starts one over
 * the other file. The parse helper waits for the parser's listener, so a book is stored before
 * getEpub or setPublication uses it. tearDown destroys the current server and releases the factory
 * before the next setUp asks for a new one.
 */
package com.mitabex.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.NavigationDocument.NavigationList;
import com.mitabex.epub.model.NavigationTarget;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.PackageDocument.Metadata.DcmesElement;
import com.mitabex.epub.model.PackageDocument.Spine.SpineItem2;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.PageSpread;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionSpread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The engine's jobs: parse an EPUB 2 and an EPUB 3 book, serve a parsed book, keep the reading state. */
@RunWith(RobolectricTestRunner.class)
public class EpubEngineTest {

    /**
     * Namespace declarations shared by every OPF built here, including the opf helper in
     * EpubRulesTest; the dc prefix binds the Dublin Core elements that the tests read back as
     * title, language and identifier.
     */
    static final String OPF_NS = "xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"";
    /**
     * Clear bytes of the embedded font. setUp fills it with (byte) (i * 7), so index 1 holds 7 and
     * index 37 holds 259 wrapped to 3, a pattern that is not all zero and so changes under the XOR
     * in book3. It is static and shared, so book3() must run after setUp has filled it.
     */
    static final byte[] FONT = new byte[2000];
    static final String BOOK3_ID = "urn:isbn:9780000000002";

    private Context context;
    /**
     * Taken from EpubFactory in setUp, and again in the reading-state test after the factory is
     * released.
     */
    private EpubLibraryDatabase library;
    /**
     * The running content server; tests replace it when they switch books, and tearDown destroys
     * whichever one is current.
     */
    private EpubContentServer server;

    /** Reads the resources of an EPUB file, as the app's providers do for plain (not DRM) books. */
    static class ZipProvider extends EpubResourceProvider {
        /**
         * Opened once per provider; every openResource call reads its entries from this one file.
         */
        final ZipFile zip;

        ZipProvider(File file) throws IOException {
            zip = new ZipFile(file);
        }

        /**
         * Looks the entry up by its exact zip name and wraps its stream; a missing entry or an I/O
         * failure gives null, not an exception.
         */
        @Override
        public ResourceStream openResource(String path) {
            final ZipEntry entry = zip.getEntry(path);
            if (entry == null) {
                return null;
            }
            try {
                final InputStream in = zip.getInputStream(entry);
                return new ResourceStream() {
                    @Override
                    public long getLength() {
                        // The uncompressed size recorded in the zip entry.
                        return entry.getSize();
                    }

                    @Override
                    public int read() throws IOException {
                        return in.read();
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return in.read(b, off, len);
                    }

                    @Override
                    public void close() throws IOException {
                        in.close();
                    }
                };
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric's application supplies a real cache folder, where every book file in these
        // tests is written.
        context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < FONT.length; i++) {
            FONT[i] = (byte) (i * 7);
        }
        File dir = context.getCacheDir();
        File epub2 = write(new File(dir, "book2.epub"), book2());
        write(new File(dir, "book3.epub"), book3());
        // The library must exist before the provider, which takes it as an argument.
        library = (EpubLibraryDatabase) EpubFactory.getInstance(context, null);
        server = (EpubContentServer) EpubFactory.createProvider(context, new ZipProvider(epub2), library, new EpubSettings());
        // run starts the server, so the URLs from resolvePath answer the HTTP requests made by
        // get.
        server.run();
    }

    @After
    public void tearDown() {
        // server is still null if setUp failed before assigning it.
        if (server != null) {
            server.destroy();
        }
        EpubFactory.release();
    }

    @Test
    public void parsesEpub2AndEpub3AndStoresThem() throws Exception {
        // Book two parses through the setUp server; the broken file gets its own provider inside
        // parse and must fail without leaving a stored entry.
        EpubBook parsed = parse("book2", "book2.epub", null);
        assertNull(parse("broken", "broken.epub", broken()));

        // Reading the book back from the library checks that parsing stored it; the loop then
        // asserts the same values on the parsed copy and the stored copy.
        EpubBook stored = library.getEpub("book2");
        for (EpubBook book : new EpubBook[] {parsed, stored}) {
            PackageDocument doc = book.getPackageDocument();
            assertEquals("OEBPS/content.opf", doc.getFullPath());
            assertEquals("Book Two", doc.getMetadata().getDcmesElements().get(DcmesElement.Name.TITLE).get(0).getValue());
            assertEquals("en", doc.getMetadata().getDcmesElements().get(DcmesElement.Name.LANGUAGE).get(0).getValue());
            assertEquals("urn:uuid:1111", doc.getMetadata().getDcmesElements().get(DcmesElement.Name.IDENTIFIER).get(0).getValue());
            // Five items, because the NCX counts along with the two pages, the stylesheet and the
            // image; hrefs come back resolved against the OPF folder, so Text/ch2.xhtml becomes
            // OEBPS/Text/ch2.xhtml.
            assertEquals(5, doc.getManifest().getItems().size());
            assertEquals("OEBPS/Text/ch2.xhtml", doc.getManifest().getItems().get("ch2").getHref());
            assertEquals(2, doc.getSpine().getItems().size());
            assertEquals("ch2", doc.getSpine().getItems().get(1).getIdref());
            // The NCX tree is flattened in reading order: Chapter One, Chapter Two, then Section,
            // which is nested in Chapter Two and so has depth 1. The text after # becomes the
            // fragment id, and both ch2 links map to spine index 1.
            NavigationList toc = doc.getNavigationDocument().getToc();
            assertEquals(3, toc.getEntries().size());
            assertEquals("Chapter Two", toc.getEntries().get(1).getLabel());
            assertEquals("sec", toc.getEntries().get(1).getFragmentId());
            assertEquals(1, toc.getEntries().get(2).getSpineIndex());
            assertEquals(1, toc.getEntries().get(2).getDepth());
        }

        // The setUp server reads only book2's zip, so book3 needs a new provider before it can be
        // parsed.
        server.destroy();
        server = (EpubContentServer) EpubFactory.createProvider(context,
                new ZipProvider(new File(context.getCacheDir(), "book3.epub")), library, new EpubSettings());
        server.run();
        EpubBook parsed3 = parse("book3", "book3.epub", null);
        for (EpubBook book : new EpubBook[] {parsed3, library.getEpub("book3")}) {
            PackageDocument doc = book.getPackageDocument();
            assertEquals("3.0", doc.getVersion().getValue());
            assertEquals("ko", doc.getMetadata().getDcmesElements().get(DcmesElement.Name.LANGUAGE).get(0).getValue());
            assertEquals(PageProgressionDirection.RTL, doc.getSpine().getPageProgressionDirection());
            // Book three is EPUB 3: the global rendition:layout and rendition:spread metas apply
            // to each spine item, and an itemref's own property wins, so p1 keeps BOTH while p2's
            // rendition:spread-none gives NONE. The 600 by 800 viewport comes from each page's
            // viewport meta, and RTL from the spine's page-progression-direction.
            SpineItem2 p1 = doc.getSpine().getItems().get(0);
            SpineItem2 p2 = doc.getSpine().getItems().get(1);
            assertEquals(RenditionLayout.PRE_PAGINATED, p1.getRenditionLayout());
            assertEquals(PageSpread.RIGHT, p1.getPageSpread());
            assertEquals(RenditionSpread.BOTH, p1.getRenditionSpread());
            assertEquals(600, p1.getViewportWidth());
            assertEquals(800, p1.getViewportHeight());
            assertEquals(PageSpread.LEFT, p2.getPageSpread());
            assertEquals(RenditionSpread.NONE, p2.getRenditionSpread());
            NavigationList toc = doc.getNavigationDocument().getToc();
            assertEquals("Page Two", toc.getEntries().get(1).getLabel());
            assertEquals(1, toc.getEntries().get(1).getSpineIndex());
            // The single encrypted entry comes from META-INF/encryption.xml and is listed by its
            // container path.
            assertEquals("OEBPS/fonts/f.otf", book.getContainer().getEncryptedData().getEntries().get(0).getPath());
        }
    }

    @Test
    public void servesPagesStylesImagesAndFontsOfAParsedBook() throws Exception {
        // setPublication takes the stored book, so the book is parsed first.
        parse("book2", "book2.epub", null);
        server.setPublication(library.getEpub("book2"));

        // A spine page is not returned as stored: the response adds the viewer script and a
        // reflowable flag, which book2, having no rendition layout, expects to be true, and it
        // keeps the page's own body.
        String page = new String(get(server.resolvePath("OEBPS/Text/ch1.xhtml") + "?nel_ii=0", 200), "utf-8");
        assertTrue(page.contains("/namoepubviewer/javascript/default.js"));
        assertTrue(page.contains("namo.isReflowable = true;"));
        assertTrue(page.contains("<p>First chapter</p>"));
        // Other resources come back byte for byte, and a name that is not in the zip answers 404.
        assertEquals("body { color: #333; }", new String(get(server.resolvePath("OEBPS/Styles/style.css"), 200), "utf-8"));
        assertArrayEquals(png(), get(server.resolvePath("OEBPS/Images/pic.png"), 200));
        get(server.resolvePath("OEBPS/Text/missing.xhtml"), 404);

        server.destroy();
        server = (EpubContentServer) EpubFactory.createProvider(context,
                new ZipProvider(new File(context.getCacheDir(), "book3.epub")), library, new EpubSettings());
        server.run();
        parse("book3", "book3.epub", null);
        server.setPublication(library.getEpub("book3"));
        assertArrayEquals(FONT, get(server.resolvePath("OEBPS/fonts/f.otf"), 200));
    }

    @Test
    public void readsAPrefixedNcxAndServesAPageWithoutHeadAndAnImagePage() throws Exception {
        // book4 is written here rather than in setUp, and the setUp server is replaced by one over
        // it.
        File file = write(new File(context.getCacheDir(), "book4.epub"), book4());
        server.destroy();
        server = (EpubContentServer) EpubFactory.createProvider(context, new ZipProvider(file), library, new EpubSettings());
        server.run();
        EpubBook book = parse("book4", "book4.epub", null);
        // The label must still be read though every NCX element carries the n: prefix, and the
        // character reference arrives decoded as é.
        assertEquals("Caf\u00e9 One", book.getPackageDocument().getNavigationDocument().getToc().getEntries().get(0).getLabel());

        server.setPublication(library.getEpub("book4"));
        // ch1 has no head element at all; the served page must still contain its body.
        String page = new String(get(server.resolvePath("OEBPS/Text/ch1.xhtml") + "?nel_ii=0", 200), "utf-8");
        assertTrue(page.contains("<p>Headless chapter</p>"));
        // The image is the second spine item. Parsing the response as XML throws unless it is
        // well-formed markup, so the image must be served as a page rather than as the raw PNG
        // bytes.
        byte[] image = get(server.resolvePath("OEBPS/Images/pic+1.png") + "?nel_ii=1", 200);
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(image));
    }

    @Test
    public void readingStateComesBackOnTheNextOpen() throws Exception {
        parse("book2", "book2.epub", null);
        EpubBook book = library.getEpub("book2");
        // State saved at spine index 1, half way through, at fragment sec; mediaPlaying is left at
        // its default.
        NavigationTarget state = new NavigationTarget();
        state.spineIndex = 1;
        state.progress = 0.5f;
        state.fragment = "sec";
        // Saved against both the book's and its package document's database ids.
        library.saveReadingState(book.getDbId(), book.getPackageDocument().getDbId(), state);
        // Destroying the server and releasing the factory before getInstance again means the view
        // below gets a new library, so the state must come back from storage.
        server.destroy();
        EpubFactory.release();

        library = (EpubLibraryDatabase) EpubFactory.getInstance(context, null);
        server = (EpubContentServer) EpubFactory.createProvider(context,
                new ZipProvider(new File(context.getCacheDir(), "book2.epub")), library, new EpubSettings());
        server.run();
        // createView looks the book up by its key and restores the saved reading state, which
        // getPageState then returns.
        EpubController view = (EpubController) EpubFactory.createView(context, "book2", server, new EpubSettings());
        NavigationTarget restored = view.getPageState();
        assertEquals(1, restored.spineIndex);
        assertEquals(0.5f, restored.progress, 0.0001f);
        assertEquals("sec", restored.fragment);
        // mediaPlaying was never set, so it must come back false.
        assertFalse(restored.mediaPlaying);
        view.destroy();
    }

    /** Parses a book file from the cache folder; returns the book, or null when the parser fails. */
    private EpubBook parse(String key, String fileName, Map<String, byte[]> content) throws Exception {
        // With content, the file is rewritten first, parsed through a provider of its own, and
        // expected to fail; without content, the existing file is parsed through the current
        // server.
        File file = new File(context.getCacheDir(), fileName);
        if (content != null) {
            write(file, content);
        }
        EpubContentServer provider = server;
        if (content != null) {
            provider = (EpubContentServer) EpubFactory.createProvider(context, new ZipProvider(file), library, new EpubSettings());
            provider.run();
        }
        // One slot shared with the listener: it holds the book on success and the exception on
        // failure, so null means the parse is still running.
        final Object[] result = new Object[1];
        EpubParser parser = EpubFactory.createParser(context, key, file.getAbsolutePath(), provider, EpubParser.ParseMode.NORMAL);
        parser.setListener(new EpubParser.ParserListener() {
            public void onParseStarted(EpubParser task) {
            }

            public void onParseSucceeded(EpubParser task, EpubBook res) {
                result[0] = res;
            }

            public void onParseCompleted(EpubParser task, EpubBook res) {
            }

            public void onParseFailed(EpubParser task, EpubException ex) {
                result[0] = ex;
            }
        });
        // Robolectric's main looper runs posted tasks only when idled, so each round idles it and
        // then sleeps; the loop ends at the first result or after 600 rounds, about 12 seconds of
        // sleep.
        for (int i = 0; i < 600 && result[0] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A provider made here for a broken file is destroyed; the shared server is left running.
        if (provider != server) {
            provider.destroy();
        }
        assertNotNull("parser did not finish", result[0]);
        if (content != null) {
            // A broken book must fail with a parse error and leave nothing in the library under
            // its key.
            assertTrue(result[0] instanceof EpubException.EpubParseException);
            assertFalse(library.hasEpub(key));
            return null;
        }
        // The message shows what arrived instead of a book.
        assertTrue(String.valueOf(result[0]), result[0] instanceof EpubBook);
        return (EpubBook) result[0];
    }

    /**
     * Asserts the HTTP status before reading. A 404 body comes from the error stream, which may be
     * null, so the loop checks for that and then returns an empty array.
     */
    private static byte[] get(String url, int status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, connection.getResponseCode());
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        connection.disconnect();
        return out.toByteArray();
    }

    /**
     * Writes entries in map order; callers pass the LinkedHashMap from start(), so mimetype is the
     * first entry.
     */
    static File write(File file, Map<String, byte[]> entries) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            ZipEntry entry = new ZipEntry(e.getKey());
            // mimetype is stored uncompressed, as EPUB readers expect. A STORED entry needs its
            // size and CRC set before putNextEntry, or ZipOutputStream throws.
            if ("mimetype".equals(e.getKey())) {
                CRC32 crc = new CRC32();
                crc.update(e.getValue());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(e.getValue().length);
                entry.setCrc(crc.getValue());
            }
            zip.putNextEntry(entry);
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
        return file;
    }

    /**
     * The eight-byte PNG signature plus three filler bytes; the tests compare bytes only, so no
     * decodable image is needed.
     */
    static byte[] png() {
        return new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
    }

    static byte[] utf8(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Every valid test book starts here: mimetype first, then a container.xml whose rootfile
     * points at OEBPS/content.opf.
     */
    static Map<String, byte[]> start() {
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        m.put("mimetype", utf8("application/epub+zip"));
        m.put("META-INF/container.xml", utf8("<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"));
        return m;
    }

    /**
     * Wraps head and body in XHTML with the epub namespace declared, which nav.xhtml needs for
     * epub:type.
     */
    static String page(String head, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>t</title>" + head + "</head><body>" + body + "</body></html>";
    }

    /**
     * EPUB 2 book: an NCX whose third navPoint nests inside the second, two spine pages, a
     * stylesheet and an image that ch1 links to.
     */
    static Map<String, byte[]> book2() {
        Map<String, byte[]> m = start();
        m.put("OEBPS/content.opf", utf8("<?xml version=\"1.0\"?><package version=\"2.0\" unique-identifier=\"uid\" " + OPF_NS + ">"
                + "<metadata><dc:title>Book Two</dc:title><dc:language>en</dc:language>"
                + "<dc:identifier id=\"uid\">urn:uuid:1111</dc:identifier></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"ch1\" href=\"Text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"ch2\" href=\"Text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"css\" href=\"Styles/style.css\" media-type=\"text/css\"/>"
                + "<item id=\"pic\" href=\"Images/pic.png\" media-type=\"image/png\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>"));
        m.put("OEBPS/toc.ncx", utf8("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"Text/ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"Text/ch2.xhtml#sec\"/>"
                + "<navPoint id=\"n3\" playOrder=\"3\"><navLabel><text>Section</text></navLabel><content src=\"Text/ch2.xhtml#sub\"/></navPoint>"
                + "</navPoint></navMap></ncx>"));
        m.put("OEBPS/Text/ch1.xhtml", utf8(page("<link rel=\"stylesheet\" href=\"../Styles/style.css\"/>",
                "<p>First chapter</p><img src=\"../Images/pic.png\"/>")));
        m.put("OEBPS/Text/ch2.xhtml", utf8(page("", "<h1 id=\"sec\">Two</h1><p id=\"sub\">Sub</p>")));
        m.put("OEBPS/Styles/style.css", utf8("body { color: #333; }"));
        m.put("OEBPS/Images/pic.png", png());
        return m;
    }

    /** EPUB 2 with a prefixed NCX, a page without head and an image in the spine, whose name holds a "+". */
    static Map<String, byte[]> book4() {
        Map<String, byte[]> m = start();
        m.put("OEBPS/content.opf", utf8("<?xml version=\"1.0\"?><package version=\"2.0\" unique-identifier=\"uid\" " + OPF_NS + ">"
                + "<metadata><dc:title>Book Four</dc:title><dc:language>en</dc:language>"
                + "<dc:identifier id=\"uid\">urn:uuid:4444</dc:identifier></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"ch1\" href=\"Text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"pic\" href=\"Images/pic+1.png\" media-type=\"image/png\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"pic\"/></spine></package>"));
        // Every NCX element carries the n: prefix bound to the NCX namespace, and no default
        // namespace is declared.
        m.put("OEBPS/toc.ncx", utf8("<?xml version=\"1.0\"?><n:ncx xmlns:n=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<n:navMap><n:navPoint id=\"n1\" playOrder=\"1\"><n:navLabel><n:text>Caf&#233; One</n:text></n:navLabel>"
                + "<n:content src=\"Text/ch1.xhtml\"/></n:navPoint></n:navMap></n:ncx>"));
        // Built without page(), so the document has no head element.
        m.put("OEBPS/Text/ch1.xhtml", utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<body><p>Headless chapter</p></body></html>"));
        m.put("OEBPS/Images/pic+1.png", png());
        return m;
    }

    static Map<String, byte[]> book3() throws Exception {
        Map<String, byte[]> m = start();
        m.put("META-INF/encryption.xml", utf8("<?xml version=\"1.0\"?><encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\"><EncryptionMethod Algorithm=\"http://www.idpf.org/2008/embedding\"/>"
                + "<CipherData><CipherReference URI=\"OEBPS/fonts/f.otf\"/></CipherData></EncryptedData></encryption>"));
        m.put("OEBPS/content.opf", utf8("<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"bookid\" " + OPF_NS + ">"
                + "<metadata><dc:identifier id=\"bookid\">" + BOOK3_ID + "</dc:identifier><dc:title>Book Three</dc:title>"
                + "<dc:language>ko</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta>"
                + "<meta property=\"rendition:layout\">pre-paginated</meta><meta property=\"rendition:spread\">both</meta></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"font\" href=\"fonts/f.otf\" media-type=\"application/vnd.ms-opentype\"/>"
                + "</manifest><spine page-progression-direction=\"rtl\"><itemref idref=\"p1\" properties=\"page-spread-right\"/>"
                + "<itemref idref=\"p2\" properties=\"page-spread-left rendition:spread-none\"/></spine></package>"));
        m.put("OEBPS/nav.xhtml", utf8(page("", "<nav epub:type=\"toc\"><h1>Contents</h1><ol><li><a href=\"p1.xhtml\">Page One</a></li>"
                + "<li><a href=\"p2.xhtml#x\">Page Two</a></li></ol></nav>")));
        m.put("OEBPS/p1.xhtml", utf8(page("<meta name=\"viewport\" content=\"width=600, height=800\"/>", "<p>1</p>")));
        m.put("OEBPS/p2.xhtml", utf8(page("<meta name=\"viewport\" content=\"width=600, height=800\"/>", "<p id=\"x\">2</p>")));
        // The key is the 20-byte SHA-1 digest of the unique identifier. The first 1040 bytes of
        // the font are XORed with it, the key repeating every 20 bytes (index 25 uses key[5]), and
        // bytes 1040 to 1999 stay plain.
        byte[] key = MessageDigest.getInstance("SHA-1").digest(utf8(BOOK3_ID));
        byte[] font = FONT.clone();
        for (int i = 0; i < 1040; i++) {
            font[i] ^= key[i % key.length];
        }
        m.put("OEBPS/fonts/f.otf", font);
        return m;
    }

    /** A file without a container document. */
    static Map<String, byte[]> broken() {
        // An OPF is present but no rootfile names it; parse expects an EpubParseException for this
        // file.
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        m.put("mimetype", utf8("application/epub+zip"));
        m.put("OEBPS/content.opf", utf8("<package/>"));
        return m;
    }
}
