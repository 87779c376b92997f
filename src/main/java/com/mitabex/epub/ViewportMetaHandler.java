package com.mitabex.epub;

import android.text.TextUtils;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.IntPair;

import common.util.text.StringUtils;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ViewportMetaHandler extends DefaultHandler {
    final PackageDocument.Spine.SpinePage listener;
    final PageSizeDetector.XhtmlSizeParser viewportTarget;

    ViewportMetaHandler(PageSizeDetector.XhtmlSizeParser xhtmlSizeParser, PackageDocument.Spine.SpinePage spinePage) {
        this.viewportTarget = xhtmlSizeParser;
        this.listener = spinePage;
    }

    // Parsing is aborted with a SAXException once a usable viewport has been found.
    public void startElement(String namespaceURI, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(namespaceURI, localName, name, attributes);
        if (!"meta".equals(localName.toLowerCase(Locale.ENGLISH))) {
            return;
        }
        if (!"viewport".equals(attributes.getValue("name"))) {
            return;
        }
        String value = attributes.getValue("content");
        if (!TextUtils.isEmpty(value)) {
            IntPair viewport = StringUtils.parseViewport(value);
            if (viewport.first > 0 && viewport.second > 0) {
                this.listener.setViewport(viewport);
                throw new SAXException();
            }
        }
    }
}
