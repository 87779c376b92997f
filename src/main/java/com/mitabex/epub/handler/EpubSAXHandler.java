/*
 * A base SAX handler in which text collection is opt-in: a subclass sets textBuffer to a new
 * StringBuilder to start collecting and back to null to stop. characters feeds each chunk through
 * appendText, which subclasses may override. Status gives subclasses a simple inside or outside
 * marker.
 */
package com.mitabex.epub.handler;

import com.mitabex.epub.EpubParser;

import common.core.util.TextUtils2;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EpubSAXHandler extends DefaultHandler {
    protected EpubParser.ParseMode parseMode;
    protected StringBuilder textBuffer;

    protected enum Status {
        NONE,
        IN,
        OUT
    }

    public EpubSAXHandler(EpubParser.ParseMode parseMode) {
        this.parseMode = parseMode;
    }

    protected String getAttribute(Attributes attributes, String localName) {
        return TextUtils2.getAttributeValue(attributes, localName);
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void characters(char[] chars, int start, int length) throws SAXException {
        super.characters(chars, start, length);
        StringBuilder sb = this.textBuffer;
        // Text outside a collection is dropped; SAX may split one text node across several calls,
        // so chunks build up in the buffer.
        if (sb != null) {
            appendText(chars, start, length);
        }
    }

    /**
     * Called only when textBuffer is non-null, so overrides may rely on it.
     */
    void appendText(char[] chars, int start, int length) {
        this.textBuffer.append(chars, start, length);
    }
}
