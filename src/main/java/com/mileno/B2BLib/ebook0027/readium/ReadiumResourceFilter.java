/*
 * Rewrites HTML and XHTML resources served by the local HTTP server by injecting reading-system
 * scripts into each document's head, and adds MathJax where the markup contains math. Resources of
 * any other MIME type get null back. Each rewritten document increments the activity's shared
 * pageCursor, so every page gets its own numbered script path.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.util.Log;

import java.nio.charset.Charset;

import org.readium.sdk.android.ManifestItem;

import com.mileno.B2BLib.ebook0027.readium.util.HtmlHeadInjector;
import com.mileno.B2BLib.ebook0027.readium.util.LocalHttpServer;

class ReadiumResourceFilter implements LocalHttpServer.LocalServerListener {
    final EpubWebViewActivity activity;

    ReadiumResourceFilter(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public byte[] injectScripts(byte[] data, String mimetype, String url, ManifestItem item) {
        if ("text/html".equals(mimetype) || "application/xhtml+xml".equals(mimetype)) {

            Log.d("webview", "PRE-PROCESSED HTML: " + url);

            // The bytes are always decoded as UTF-8, regardless of any charset the document
            // declares.
            String content = new String(data, Charset.forName("UTF-8"));

            // This inline script defines a one-shot setter that stores its argument on
            // navigator.epubReadingSystem. It then deletes itself and removes both injected script
            // elements from the page.
            final String READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD1 = "<script id=\"readium_epubReadingSystem_inject1\" type=\"text/javascript\">\n//<![CDATA[\n"
                    +"window.readium_set_epubReadingSystem = function (obj) {\n"
                    +"window.navigator.epubReadingSystem = obj;\n"
                    +"window.readium_set_epubReadingSystem = undefined;\n"
                    +"var el1 = document.getElementById(\"readium_epubReadingSystem_inject1\");\n"
                    +"if (el1 && el1.parentNode) { el1.parentNode.removeChild(el1); }\n"
                    +"var el2 = document.getElementById(\"readium_epubReadingSystem_inject2\");\n"
                    +"if (el2 && el2.parentNode) { el2.parentNode.removeChild(el2); }\n"
                    +"};\n"
                    +"//]]>\n"
                    +"</script>";

            final String READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD2_PREF = "<script id=\"readium_epubReadingSystem_inject2\" type=\"text/javascript\" src=\"/";

            final String READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD2_POST = "/readium_epubReadingSystem_inject.js\"> </script>";

            // The pre-increment means that if pageCursor is 4, this page gets the src
            // "/5/readium_epubReadingSystem_inject.js".
            int NNN = ++activity.pageCursor;

            final String READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD2 = READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD2_PREF + String.format("%d", NNN) + READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD2_POST;

            String injectHead = READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD1 + READIUM_EPUB_READING_SYSTEM_INJECT_JS_HEAD2;

            // MathJax is added only when the raw text contains a math element, either unprefixed
            // or with the m: prefix; otherwise the head gets just the two reading-system scripts.
            if (content.contains("<math") || content.contains("<m:math")) {
                final String READIUM_MATHJAX_JS_HEAD = "<script type=\"text/javascript\" src=\"/readium_MathJax.js\"> </script>";
                injectHead += READIUM_MATHJAX_JS_HEAD;
            }

            content = HtmlHeadInjector.injectIntoHead(content, injectHead);

            return content.getBytes();
        }
        return null;
    }
}
