/*
 * Inserts a snippet right after the first opening head tag of an HTML string; the input comes back
 * unchanged if either argument is null or empty or no tag matches.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlHeadInjector {

    public static String injectIntoHead(String html, String injectionCode) {
        if (html == null || html.length() == 0 || injectionCode == null || injectionCode.length() == 0) {
            return html;
        }

        // Case-sensitive, and attributes are allowed, so in "<head lang=\"en\">" the snippet lands
        // after the closing bracket.
        Matcher matcher = Pattern.compile("<head[^>]*>").matcher(html);
        if (matcher.find()) {
            html = new StringBuilder(html).insert(matcher.end(), injectionCode).toString();
        }
        return html;
    }

}
