/*
 * A SAX handler that finds an SVG's intrinsic size on its root svg element and reports it through
 * the spine item's setSize. It tries viewBox first and then the width and height attributes. The
 * first element whose lower-cased local name is svg always ends parsing with a SAXException,
 * whether or not a size was found, so the caller must treat that exception as normal completion.
 * svgTarget is stored but not read here.
 */
package com.mitabex.epub;

import android.text.TextUtils;

import com.mitabex.epub.model.PackageDocument;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SvgSizeHandler extends DefaultHandler {
    final PackageDocument.Spine.SpineItem2 sizeListener;
    final ImageSizeLoader.SvgSizeLoader svgTarget;

    SvgSizeHandler(ImageSizeLoader.SvgSizeLoader svgSizeParser, PackageDocument.Spine.SpineItem2 spinePage) {
        this.svgTarget = svgSizeParser;
        this.sizeListener = spinePage;
    }

    /**
     * Returns 0 for null or non-integer text such as "100px" or "12.5", so such values fail the
     * later positive checks.
     */
    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception unused) {
            return 0;
        }
    }

    // Parsing is aborted with a SAXException once the svg root element has been examined.
    public void startElement(String namespaceURI, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(namespaceURI, localName, name, attributes);
        String str;
        if ("svg".equals(localName.toLowerCase(Locale.ENGLISH))) {
            str = attributes.getValue("viewBox");
            if (!TextUtils.isEmpty(str)) {
                // Needs four whitespace-separated unsigned integers; comma-separated or signed
                // values do not match.
                Matcher matcher = Pattern.compile("(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)").matcher(str);
                if (matcher.find()) {
                    // Width is the third number minus the first and height the fourth minus the
                    // second, so "10 20 110 220" gives 100 by 200.
                    int width = parseIntOrZero(matcher.group(3)) - parseIntOrZero(matcher.group(1));
                    int height = parseIntOrZero(matcher.group(4)) - parseIntOrZero(matcher.group(2));
                    if (width > 0 && height > 0) {
                        this.sizeListener.setSize(width, height);
                        throw new SAXException();
                    }
                }
            }

            // Fallback used when viewBox is absent, unmatched or gives a non-positive size.
            str = attributes.getValue("width");
            String value = attributes.getValue("height");
            if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(value))) {
                int intValue = parseIntOrZero(str);
                int intValue2 = parseIntOrZero(value);
                if (intValue > 0 && intValue2 > 0) {
                    this.sizeListener.setSize(intValue, intValue2);
                    throw new SAXException();
                }
            }
            // Ends parsing here even when no usable size was found, so the spine item simply keeps
            // no size.
            throw new SAXException();
        }
    }
}
