/*
 * A SAX handler that looks for a meta element named viewport in an XHTML page, parses its content
 * with TextUtils2.parseViewport and passes a positive width and height to the spine item's
 * setViewport. Only a usable viewport ends parsing early, by throwing a SAXException; otherwise
 * the whole document is scanned. viewportTarget is stored but not read here.
 */
package com.mitabex.epub;

import android.text.TextUtils;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.IntPair;

import common.core.util.TextUtils2;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ViewportMetaHandler extends DefaultHandler {
    final PackageDocument.Spine.SpineItem2 listener;
    final ImageSizeLoader.XhtmlSizeLoader viewportTarget;

    ViewportMetaHandler(ImageSizeLoader.XhtmlSizeLoader xhtmlSizeParser, PackageDocument.Spine.SpineItem2 spinePage) {
        this.viewportTarget = xhtmlSizeParser;
        this.listener = spinePage;
    }

    // Parsing is aborted with a SAXException once a usable viewport has been found.
    public void startElement(String namespaceURI, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(namespaceURI, localName, name, attributes);
        if (!"meta".equals(localName.toLowerCase(Locale.ENGLISH))) {
            return;
        }
        // The element name is compared lower-cased, but the name attribute must be exactly
        // "viewport".
        if (!"viewport".equals(attributes.getValue("name"))) {
            return;
        }
        String value = attributes.getValue("content");
        if (!TextUtils.isEmpty(value)) {
            IntPair viewport = TextUtils2.parseViewport(value);
            // A zero or negative dimension leaves parsing running, so a later viewport meta can
            // still supply the size.
            if (viewport.first > 0 && viewport.second > 0) {
                this.listener.setViewport(viewport);
                throw new SAXException();
            }
        }
    }
}
