package com.mitabex.epub.handler;

import com.mitabex.epub.EpubParser;

import common.util.text.StringUtils;

import org.w3c.dom.Element;

public class BaseXmlHandler {
    protected EpubParser.ParseMode parseMode;

    public BaseXmlHandler(EpubParser.ParseMode parseMode) {
        this.parseMode = parseMode;
    }

    protected String getElementText(Element element) {
        String text = element.getTextContent();
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        String text2 = text.replaceAll("\\s+", " ");
        return text2.trim();
    }

    protected String getAttribute(Element element, String localName) {
        if (element.hasAttribute(localName)) {
            return element.getAttribute(localName).trim();
        }
        return null;
    }
}
