/*
 * A SAX handler for the container document's rootfile list. Each rootfile element becomes a
 * Rootfile holding its full-path and an index equal to its position, appended to the list taken
 * from the container at construction. Strict mode also requires media-type to equal
 * Rootfile.MEDIA_TYPE. Validation failures throw an unchecked EpubRuntimeException wrapping an
 * EpubException, which stops the parse, and endDocument rejects a document with no rootfile.
 */
package com.mitabex.epub.handler;

import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubParser;
import com.mitabex.epub.model.Container;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RootfileHandler extends EpubSAXHandler {
    private List<Container.ContainerDocument.Rootfile> rootfiles;

    public RootfileHandler(EpubParser.ParseMode parseMode, Container.ContainerDocument container) {
        super(parseMode);
        this.rootfiles = container.getRootfiles();
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        try {
            super.startElement(namespaceURI, localName, qName, atts);
        } catch (SAXException e) {
            // The override declares no SAXException, so one from the superclass is rethrown
            // unchecked.
            throw sneakyThrow(e);
        }
        if ("rootfile".equals(localName)) {
            String attr = getAttribute(atts, "media-type");
            // Outside strict mode any media-type is accepted, including a missing one.
            if (this.parseMode == EpubParser.ParseMode.STRICT && !Container.ContainerDocument.Rootfile.MEDIA_TYPE.equals(attr)) {
                fail("'media-type' of 'rootfile' must be '" + Container.ContainerDocument.Rootfile.MEDIA_TYPE + "'");
            }
            String attr2 = getAttribute(atts, "full-path");
            // A missing or empty full-path fails in every mode, and fail throws, so no Rootfile is
            // created without a path.
            if (attr2 == null || "".equals(attr2)) {
                fail("'rootfile' must have a 'full-path' attributes.");
            }
            Container.ContainerDocument.Rootfile rootfile = new Container.ContainerDocument.Rootfile(attr2);
            // The index is the list size before adding, so rootfiles get 0, 1, 2 in document order
            // after any entries already in the list.
            rootfile.setIndex(this.rootfiles.size());
            this.rootfiles.add(rootfile);
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endDocument() {
        try {
            super.endDocument();
        } catch (SAXException e) {
            throw sneakyThrow(e);
        }
        // Entries already in the container's list count toward this check.
        if (this.rootfiles.isEmpty()) {
            fail("'rootfiles' must include at least one 'rootfile' element.");
        }
    }

    /**
     * Always throws, so callers do not continue past a failed check.
     */
    private void fail(String message) {
        throw new EpubException.EpubRuntimeException(new EpubException(message));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
