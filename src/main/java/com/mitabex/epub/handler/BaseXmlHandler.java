/*
 * Shared helpers for the DOM-based parsers, which also keep the parse mode.
 */
package com.mitabex.epub.handler;

import com.mitabex.epub.EpubParser;

import common.core.util.TextUtils2;

import org.w3c.dom.Element;

public class BaseXmlHandler {
    protected EpubParser.ParseMode parseMode;

    public BaseXmlHandler(EpubParser.ParseMode parseMode) {
        this.parseMode = parseMode;
    }

    /**
     * Collapses every run of whitespace, newlines included, to one space and trims, so "
     * Chapter\n  One " becomes "Chapter One"; empty text gives null.
     */
    protected String getElementText(Element element) {
        String text = element.getTextContent();
        if (TextUtils2.isEmpty(text)) {
            return null;
        }
        String text2 = text.replaceAll("\\s+", " ");
        return text2.trim();
    }

    /**
     * Returns null for an absent attribute instead of the empty string the DOM returns, and trims
     * values that are present.
     */
    protected String getAttribute(Element element, String localName) {
        if (element.hasAttribute(localName)) {
            return element.getAttribute(localName).trim();
        }
        return null;
    }
}
