/*
 * Checks the rules the parser and viewer rely on, each built from an inline string rather than a
 * book file: CFI parsing and matching, relative path handling, filtering of encryption.xml, and
 * per-item spread and layout properties. The opf helper runs PackageDocumentHandler on a minimal
 * EPUB 3 package at OEBPS/content.opf, so manifest hrefs resolve under OEBPS/.
 */
package com.mitabex.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Configuration;

import com.mitabex.epub.handler.EncryptionHandler;
import com.mitabex.epub.handler.PackageDocumentHandler;
import com.mitabex.epub.model.Container;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.EpubCFI;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.PackageDocument.Spine.SpineItem2;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.PageSpread;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionSpread;

import common.core.util.TextUtils2;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the engine's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EpubRulesTest {

    @Test
    public void cfiParsing() throws Exception {
        // A range CFI: the part before the first comma is the shared parent, and each local path
        // is appended to the parent's local part, so /4/2 plus /1:0 gives /4/2/1:0. The base path
        // ends at the ! step, which marks the indirection into the spine item and carries the
        // chap01 id assertion.
        EpubCFI range = new EpubCFI("epubcfi(/6/4[chap01]!/4/2,/1:0,/3:5)");
        assertEquals("/6/4[chap01]!", range.getBasePath().toString());
        assertEquals("/4/2/1:0", range.getStartPath());
        assertEquals("/4/2/3:5", range.getEndPath());
        EpubCFI.CfiStep step = range.getBasePath().getSteps().getLast();
        assertTrue(step.isIndirect());
        assertEquals("chap01", step.getAssertion());
        // Matching compares base locations only, and the bracketed assertion need not be given:
        // /6/4! matches, /6/6! does not.
        assertTrue(range.matchesLocation(new EpubCFI("/6/4!")));
        assertFalse(range.matchesLocation(new EpubCFI("/6/6!")));
        // A CFI quoted inside epubcfi(...) is printed without the quotes.
        assertEquals("epubcfi(/6/2!/4)", new EpubCFI("epubcfi('/6/2!/4')").toString());
        try {
            new EpubCFI("epubcfi(/a/b)");
            fail("a step without a number is not a CFI");
        } catch (EpubCFI.EpubCFIException expected) {
        }
    }

    @Test
    public void pathResolution() {
        // Relative hrefs resolve against the referring file's folder; a fragment-only href keeps
        // the file; an absolute URL passes through unchanged.
        assertEquals("OEBPS/Images/a.png", TextUtils2.resolvePath("OEBPS/Text/ch1.xhtml", "../Images/a.png"));
        assertEquals("OEBPS/Text/ch1.xhtml#note", TextUtils2.resolvePath("OEBPS/Text/ch1.xhtml", "#note"));
        assertEquals("OEBPS/ch2.xhtml#x", TextUtils2.resolvePath("OEBPS/", "./ch2.xhtml#x"));
        assertEquals("http://example.org/a", TextUtils2.resolvePath("OEBPS/x.html", "http://example.org/a"));
        // In a/./b/../c the dot step is dropped and .. removes b, leaving a/c; relativePath climbs
        // one level from a/b to reach a/c/y.js.
        assertEquals("a/c", TextUtils2.normalizePath("a/./b/../c"));
        assertEquals("../c/y.js", TextUtils2.relativePath("a/b/x.html", "a/c/y.js"));
        // toPageLabel percent-encodes the space as %20 and keeps the fragment.
        assertEquals("OEBPS/Text/ch%201.xhtml#s", TextUtils2.toPageLabel("OEBPS/Text/ch 1.xhtml#s"));
        PackageDocument doc = opf("<item id=\"a\" href=\"Text/a%20b.xhtml\" media-type=\"application/xhtml+xml\"/>",
                "<itemref idref=\"a\"/>");
        PackageDocument.Manifest.ManifestItem2 item = doc.getManifest().getItems().get("a");
        // The manifest keeps the href encoded, while getPath decodes %20 to a space for the
        // resource path.
        assertEquals("OEBPS/Text/a%20b.xhtml", item.getHref());
        assertEquals("OEBPS/Text/a b.xhtml", item.getPath());
        // The first itemref gets /6/2: the spine is step 6 in the package, and even steps count
        // child elements, so 2 is the first.
        assertEquals("epubcfi(/6/2!)", "epubcfi(" + doc.getSpine().getItems().get(0).getCfi().getBasePath() + ")");
    }

    @Test
    public void encryptedFontEntries() throws Exception {
        Container.EncryptedData data = new Container.EncryptedData();
        // Two entries, one using the font embedding algorithm and one using AES-128-CBC.
        new EncryptionHandler(EpubParser.ParseMode.NORMAL, data).parseEncryption(new ByteArrayInputStream(EpubEngineTest.utf8(
                "<encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\"><EncryptionMethod Algorithm=\"http://www.idpf.org/2008/embedding\"/>"
                + "<CipherData><CipherReference URI=\"OEBPS/Fonts/My%20Font.otf\"/></CipherData></EncryptedData>"
                + "<EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\"><EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>"
                + "<CipherData><CipherReference URI=\"OEBPS/Text/secret.xhtml\"/></CipherData></EncryptedData></encryption>")));
        List<Container.EncryptedData.EncryptedEntry> entries = data.getEntries();
        // Only the font-embedding entry is kept; its cipher reference stays encoded while getPath
        // decodes it.
        assertEquals(1, entries.size());
        assertEquals("OEBPS/Fonts/My%20Font.otf", entries.get(0).getCipherReference());
        assertEquals("OEBPS/Fonts/My Font.otf", entries.get(0).getPath());
    }

    @Test
    public void pageSpreadRules() {
        PackageDocument doc = opf("<item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"b\" href=\"b.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c\" href=\"c.xhtml\" media-type=\"application/xhtml+xml\"/>",
                "<itemref idref=\"a\" properties=\"page-spread-left\"/>"
                        + "<itemref idref=\"b\" properties=\"rendition:page-spread-center rendition:layout-pre-paginated\"/>"
                        + "<itemref idref=\"c\" linear=\"no\" properties=\"page-spread-right rendition:spread-none\"/>");
        List<SpineItem2> items = doc.getSpine().getItems();
        // With no global rendition:layout in the helper's package, item a falls back to
        // REFLOWABLE. Item b is centered through the prefixed rendition:page-spread-center, while
        // fromString turns the unprefixed page-spread-center into AUTO.
        assertEquals(PageSpread.LEFT, items.get(0).getPageSpread());
        assertEquals(RenditionLayout.REFLOWABLE, items.get(0).getRenditionLayout());
        assertTrue(items.get(1).isCentered());
        assertTrue(items.get(1).isPrePaginated());
        assertEquals(PageSpread.RIGHT, items.get(2).getPageSpread());
        // linear="no" on c puts it outside the linear reading order.
        assertFalse(items.get(2).isLinear());
        assertEquals(PageSpread.AUTO, PageSpread.fromString("page-spread-center"));

        // "auto" takes the reader's spread setting; an item's own value wins.
        items.get(0).updateSpread(Configuration.ORIENTATION_LANDSCAPE, RenditionSpread.LANDSCAPE);
        // Item a has no spread property, so the LANDSCAPE setting enables spreads in landscape and
        // disables them in portrait; item c's rendition:spread-none keeps spreads off even when
        // BOTH is asked for.
        assertTrue(items.get(0).isSpreadEnabled());
        items.get(0).updateSpread(Configuration.ORIENTATION_PORTRAIT, RenditionSpread.LANDSCAPE);
        assertFalse(items.get(0).isSpreadEnabled());
        items.get(2).updateSpread(Configuration.ORIENTATION_LANDSCAPE, RenditionSpread.BOTH);
        assertFalse(items.get(2).isSpreadEnabled());
        // A left-spread item is expected to match a right-to-left progression.
        assertTrue(items.get(0).matchesDirection(PageProgressionDirection.RTL));
    }

    /** A package document with the given manifest items and itemrefs, parsed as the parser does. */
    private static PackageDocument opf(String items, String itemrefs) {
        // The package path sets OEBPS/ as the folder that hrefs resolve against.
        PackageDocument doc = new PackageDocument("OEBPS/content.opf");
        // Identifier, title and language fill the required Dublin Core metadata, so only the
        // manifest and spine vary between tests.
        new PackageDocumentHandler(EpubParser.ParseMode.NORMAL, new EpubBook("rules"), doc).parse(new ByteArrayInputStream(EpubEngineTest.utf8(
                "<package version=\"3.0\" unique-identifier=\"id\" " + EpubEngineTest.OPF_NS + "><metadata>"
                + "<dc:identifier id=\"id\">x</dc:identifier><dc:title>t</dc:title><dc:language>en</dc:language></metadata>"
                + "<manifest>" + items + "</manifest><spine>" + itemrefs + "</spine></package>")));
        return doc;
    }
}
