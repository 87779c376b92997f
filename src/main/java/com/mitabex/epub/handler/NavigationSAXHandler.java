/*
 * A SAX handler for an NCX file. navMap builds a "toc" list and pageList a "page-list" list, and
 * each entry is built from a text element (its label) and a content element (its src) in either
 * order. Whichever of the two comes second completes the entry, gives it the running index as page
 * number and appends it. depth tracks navPoint nesting inside the toc, and each finished list is
 * handed to the navigation document when its element closes.
 */
package com.mitabex.epub.handler;

import com.mitabex.epub.EpubParser;
import com.mitabex.epub.model.NavigationDocument;

import common.core.util.TextUtils2;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NavigationSAXHandler extends EpubSAXHandler {
    private NavigationDocument.NavigationList currentSection;
    private List<NavigationDocument.NavigationList.NavigationPoint2> currentEntries;
    private NavigationDocument.NavigationList.NavigationPoint2 currentEntry;
    private String currentNavType;
    private int depth;
    private NavigationDocument navDocument;

    public NavigationSAXHandler(EpubParser.ParseMode parseMode, NavigationDocument document) {
        super(parseMode);
        this.navDocument = document;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startDocument() throws SAXException {
        super.startDocument();
        // Starts at -1 so the outermost navPoint gets depth 0.
        this.depth = -1;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        if ("navMap".equals(localName)) {
            this.currentNavType = "toc";
            this.currentSection = new NavigationDocument.NavigationList();
            this.currentSection.setLabel(this.currentNavType);
            this.currentEntries = this.currentSection.getEntries();
        } else if ("pageList".equals(localName)) {
            this.currentNavType = "page-list";
            this.currentSection = new NavigationDocument.NavigationList();
            this.currentSection.setLabel(this.currentNavType);
            this.currentEntries = this.currentSection.getEntries();
        } else if (this.currentSection != null && "toc".equals(this.currentSection.getLabel()) && "navPoint".equals(localName)) {
            this.depth++;
        } else if ("text".equals(localName)) {
            this.textBuffer = new StringBuilder();
        } else if ("content".equals(localName)) {
            String href = null;
            String pageLabel = null;
            // src is resolved against the base URL; a missing or empty src leaves href and page
            // label null.
            if (!TextUtils2.isEmpty(getAttribute(atts, "src"))) {
                href = TextUtils2.resolvePath(this.navDocument.getBaseUrl(), getAttribute(atts, "src"));
                pageLabel = TextUtils2.toPageLabel(href);
            }
            if (this.currentSection != null) {
                // The label came first, so this completes the pending entry and appends it.
                if (this.currentEntry != null) {
                    this.currentEntry.setHref(href);
                    this.currentEntry.setPageNumber(this.currentEntries.size());
                    this.currentEntry.setPageLabel(pageLabel);
                    if ("toc".equals(this.currentNavType)) {
                        this.currentEntry.setDepth(this.depth);
                    }
                    this.currentEntries.add(this.currentEntry);
                    this.currentEntry = null;
                    return;
                }
                // The content came first, so the entry waits with its href until the closing text
                // tag adds the label.
                this.currentEntry = new NavigationDocument.NavigationList.NavigationPoint2();
                this.currentEntry.setHref(href);
                this.currentEntry.setPageLabel(pageLabel);
            }
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        // Mirrors the content branch: a navLabel text before content starts an entry, and one
        // after content completes it.
        if (this.currentSection != null && "text".equals(localName)) {
            if (this.currentEntry != null) {
                this.currentEntry.setLabel(this.textBuffer.toString().trim());
                this.currentEntry.setPageNumber(this.currentEntries.size());
                if ("toc".equals(this.currentNavType)) {
                    this.currentEntry.setDepth(this.depth);
                }
                this.currentEntries.add(this.currentEntry);
                this.currentEntry = null;
            } else {
                this.currentEntry = new NavigationDocument.NavigationList.NavigationPoint2();
                this.currentEntry.setLabel(this.textBuffer.toString().trim());
            }
            this.textBuffer = null;
        } else if (this.currentSection != null && "toc".equals(this.currentSection.getLabel()) && "navPoint".equals(localName)) {
            // Balances the increment when the navPoint opens, so siblings share a depth.
            this.depth--;
        } else if ("pageList".equals(localName) || "navMap".equals(localName)) {
            if (this.currentSection != null) {
                if ("toc".equals(this.currentSection.getLabel())) {
                    this.navDocument.setToc(this.currentSection);
                } else if ("page-list".equals(this.currentSection.getLabel())) {
                    this.navDocument.setPageList(this.currentSection);
                }
                this.currentSection = null;
                this.currentEntries = null;
            }
        }
    }

    @Override // com.mitabex.epub.handler.EpubSAXHandler
    void appendText(char[] chars, int start, int length) {
        String text = new String(chars, start, length);
        if (text.length() > 0) {
            this.textBuffer.append(text);
        }
    }
}
