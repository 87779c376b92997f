/*
 * A SAX handler for a display options document. A display_options element starts a new
 * DefaultRendition; each option element after it records its name and starts collecting text. On
 * the next end element, text of exactly "true" turns fixed-layout into PRE_PAGINATED layout and
 * open-to-spread into BOTH spread. getOptions returns null if no display_options element was seen.
 */
package com.mitabex.epub.handler;

import com.mitabex.epub.EpubParser;
import com.mitabex.epub.model.Container;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionSpread;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DisplayOptionsHandler extends EpubSAXHandler {
    private String currentOption;
    private Container.DefaultRendition options;
    private EpubSAXHandler.Status status = EpubSAXHandler.Status.NONE;

    public DisplayOptionsHandler(EpubParser.ParseMode parseMode) {
        super(parseMode);
    }

    public Container.DefaultRendition getOptions() {
        return this.options;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        // Each display_options element replaces the options, so the last one wins; status is never
        // set back, so option elements after it closes are still read.
        if ("display_options".equals(localName)) {
            this.options = new Container.DefaultRendition();
            this.status = EpubSAXHandler.Status.IN;
        } else if (this.status == EpubSAXHandler.Status.IN && "option".equals(localName)) {
            this.textBuffer = new StringBuilder();
            this.currentOption = getAttribute(atts, "name");
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        // Runs on whichever end element comes next while a name is pending; the match is exact, so
        // "True" or text padded with spaces changes nothing.
        if (this.currentOption != null) {
            String content = this.textBuffer.toString();
            if ("true".equals(content)) {
                if ("fixed-layout".equals(this.currentOption)) {
                    this.options.setLayout(RenditionLayout.PRE_PAGINATED);
                } else if ("open-to-spread".equals(this.currentOption)) {
                    this.options.setSpread(RenditionSpread.BOTH);
                }
            }
            // Clearing the name stops later end elements from applying the same option again.
            this.currentOption = null;
        }
    }
}
