package com.mileno.B2BLib.ebook0027.readium.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the reader page is to open: a spine item (idref), optionally a page of it
 * (spineItemPageIndex) or a position in it (elementCfi), or a table-of-contents target
 * (contentRefUrl, relative to sourceFileHref, the navigation document).
 */
public class BookmarkLocation {

    private final JSONObject json;

    private BookmarkLocation(JSONObject json) {
        this.json = json;
    }

    private static BookmarkLocation with(String key1, Object value1, String key2, Object value2) {
        JSONObject json = new JSONObject();
        try {
            json.put(key1, value1);
            if (key2 != null) {
                json.put(key2, value2);
            }
        } catch (JSONException e) {
            // only string keys and string or int values are put
            throw new IllegalStateException(e);
        }
        return new BookmarkLocation(json);
    }

    public static BookmarkLocation forSpine(String idref) {
        return with("idref", idref, null, null);
    }

    public static BookmarkLocation forSpinePage(String idref, int spineItemPageIndex) {
        return with("idref", idref, "spineItemPageIndex", spineItemPageIndex);
    }

    public static BookmarkLocation of(String idref, String cfi) {
        return with("idref", idref, "elementCfi", cfi);
    }

    public static BookmarkLocation fromIdrefAndCfi(String idref, String cfi) {
        return of(idref, cfi);
    }

    /**
     * A bookmark (idref, cfi) or a table-of-contents entry (content href, navigation document
     * href). A CFI is a path from the document root and starts with '/'; a navigation document's
     * href never does.
     */
    public static BookmarkLocation create(String first, String second) {
        if (second != null && second.startsWith("/")) {
            return of(first, second);
        }
        return with("contentRefUrl", first, "sourceFileHref", second);
    }

    public static BookmarkLocation fromJson(String json) throws JSONException {
        return new BookmarkLocation(new JSONObject(json));
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString());
    }

    public JSONObject toJSON() throws JSONException {
        return toJson();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
