package common.core.util;

import android.graphics.Rect;

import com.mitabex.epub.model.attr.IntPair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Text, path and value helpers of the EPUB engine (com.mitabex.epub). Paths are book paths from
 * the root of the EPUB container ("OEBPS/Text/ch1.xhtml"), without a leading slash.
 */
public final class TextUtils2 {

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
    private static final Pattern VIEWPORT_WIDTH = Pattern.compile("width\\s*=\\s*(\\d+)");
    private static final Pattern VIEWPORT_HEIGHT = Pattern.compile("height\\s*=\\s*(\\d+)");
    private static final Pattern CLOCK = Pattern.compile("^(?:(?:(\\d+):)?(\\d+):)?(\\d+(?:\\.\\d+)?)$");
    private static final Pattern TIMECOUNT = Pattern.compile("^(\\d+(?:\\.\\d+)?)(h|min|s|ms)$");

    private TextUtils2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameRect(Rect a, Rect b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The trimmed attribute value, or null when the element has no such attribute. */
    public static String getAttribute(Element element, String name) {
        if (element == null || !element.hasAttribute(name)) {
            return null;
        }
        return element.getAttribute(name).trim();
    }

    /** The trimmed SAX attribute value by qualified or local name, or null when absent. */
    public static String getAttributeValue(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        if (value == null) {
            value = attributes.getValue("", name);
        }
        return value == null ? null : value.trim();
    }

    /** The last path segment: "a/b/book.epub" gives "book.epub". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = stripFragment(path);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The part before "#": "ch1.xhtml#sec2" gives "ch1.xhtml". */
    public static String stripFragment(String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        return hash < 0 ? href : href.substring(0, hash);
    }

    public static String join(String[] values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String joinInts(int[] values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** Reverses joinInts: "12,30,7" gives {12, 30, 7}, "" gives an empty array, null gives null. */
    public static int[] splitToInts(String text, String separator) {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return new int[0];
        }
        String[] parts = text.split(Pattern.quote(separator));
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /** Removes "." and "dir/.." segments: "OEBPS/Text/../Images/a.png" gives "OEBPS/Images/a.png". */
    public static String normalizePath(String path) {
        if (path == null || SCHEME.matcher(path).find()) {
            return path;
        }
        Deque<String> segments = new ArrayDeque<String>();
        String[] parts = path.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (".".equals(part) || (part.length() == 0 && i > 0 && i < parts.length - 1)) {
                continue;
            }
            if ("..".equals(part) && !segments.isEmpty() && !"..".equals(segments.peekLast())
                    && segments.peekLast().length() > 0) {
                segments.removeLast();
                continue;
            }
            segments.addLast(part);
        }
        return join(segments.toArray(new String[0]), "/");
    }

    /**
     * Resolves href against the folder of base (a book path of a file, or a folder ending in "/").
     * "OEBPS/Text/ch1.xhtml" with "../Images/a.png" gives "OEBPS/Images/a.png"; "#note" gives
     * "OEBPS/Text/ch1.xhtml#note". URLs with a scheme are returned unchanged.
     */
    public static String resolvePath(String base, String href) {
        if (href == null || SCHEME.matcher(href).find()) {
            return href;
        }
        if (href.startsWith("/")) {
            return normalizePath(href.substring(1));
        }
        String basePath = base == null ? "" : stripFragment(base);
        if (href.startsWith("#")) {
            return basePath + href;
        }
        return normalizePath(basePath.substring(0, basePath.lastIndexOf('/') + 1) + href);
    }

    /**
     * Resolves second against the folder of first, a file's book path or URL, as resolvePath does
     * (a URL keeps its scheme and host): "http://h/OEBPS/c1.xhtml" with "c3.xhtml" gives
     * "http://h/OEBPS/c3.xhtml".
     */
    public static String joinPath(String first, String second) {
        if (isEmpty(first)) {
            return second;
        }
        if (isEmpty(second)) {
            return first;
        }
        int start = SCHEME.matcher(first).find() ? first.indexOf('/', first.indexOf("//") + 2) + 1 : 0;
        return first.substring(0, start) + resolvePath(first.substring(start), second);
    }

    /** The path of target relative to the folder of base: ("a/b/x.html", "a/c/y.js") gives "../c/y.js". */
    public static String relativePath(String base, String target) {
        if (base == null || target == null || SCHEME.matcher(target).find()) {
            return target;
        }
        String[] from = normalizePath(base).split("/");
        String[] to = normalizePath(target).split("/");
        int common = 0;
        while (common < from.length - 1 && common < to.length - 1 && from[common].equals(to[common])) {
            common++;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = common; i < from.length - 1; i++) {
            sb.append("../");
        }
        for (int i = common; i < to.length; i++) {
            sb.append(to[i]);
            if (i < to.length - 1) {
                sb.append('/');
            }
        }
        return sb.toString();
    }

    /** URL-encodes a query value (UTF-8); null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The URL-encoded form of a book href, each path segment encoded and "/" and "#" kept. */
    public static String toPageLabel(String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        String path = hash < 0 ? href : href.substring(0, hash);
        StringBuilder sb = new StringBuilder();
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(encode(segments[i]));
        }
        if (hash >= 0) {
            sb.append('#').append(encode(href.substring(hash + 1)));
        }
        return sb.toString();
    }

    /** Unicode NFC form of a search keyword; null gives "". */
    public static String normalize(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /** Reads "width=600, height=800" into (600, 800); missing values stay 0. */
    public static IntPair parseViewport(String value) {
        IntPair pair = new IntPair();
        if (value != null) {
            Matcher width = VIEWPORT_WIDTH.matcher(value);
            if (width.find()) {
                pair.first = Integer.parseInt(width.group(1));
            }
            Matcher height = VIEWPORT_HEIGHT.matcher(value);
            if (height.find()) {
                pair.second = Integer.parseInt(height.group(1));
            }
        }
        return pair;
    }

    public static boolean parseBoolean(String value) {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    /** The integer in a request value, for use as an index or a script number; 0 when there is none. */
    public static int sanitize(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Escapes a value for a double-quoted JavaScript string inside a page; null gives "". */
    public static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** An entity tag for a request path. */
    public static String etag(String path) {
        return "\"" + Integer.toHexString(String.valueOf(path).hashCode()) + "\"";
    }

    /** True for bitmap image media types (JPEG, PNG, GIF ...), false for SVG and the rest. */
    public static boolean isImageType(String mediaType) {
        if (mediaType == null) {
            return false;
        }
        String type = mediaType.toLowerCase(Locale.ENGLISH);
        return type.startsWith("image/") && !type.contains("svg");
    }

    /** A SMIL clock value ("0:00:01.5", "01.5", "1.5s", "500ms", "2min", "1h") in milliseconds, or -1. */
    public static int parseClockValue(String value) {
        if (value == null) {
            return -1;
        }
        String text = value.trim();
        Matcher m = TIMECOUNT.matcher(text);
        if (m.matches()) {
            double amount = Double.parseDouble(m.group(1));
            String unit = m.group(2);
            double factor = "h".equals(unit) ? 3600000 : "min".equals(unit) ? 60000 : "s".equals(unit) ? 1000 : 1;
            return (int) Math.round(amount * factor);
        }
        m = CLOCK.matcher(text);
        if (m.matches()) {
            int hours = m.group(1) != null ? Integer.parseInt(m.group(1)) : 0;
            int minutes = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
            double seconds = Double.parseDouble(m.group(3));
            return (int) Math.round(((hours * 60 + minutes) * 60 + seconds) * 1000);
        }
        return -1;
    }

    /** Milliseconds as a subtitle time "HH:mm:ss,SSS". */
    public static String formatTime(Integer millis) {
        int ms = millis == null ? 0 : Math.max(0, millis);
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
