/*
 * Holds one bookmark and converts it to and from the JSON object stored for each entry, under the
 * keys title, idref and contentCfi.
 */
package com.mileno.B2BLib.ebook0027.readium.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored bookmark: a title and the position (spine item idref and content CFI).
 */
public class BookmarkEntry {

    private final String title;
    private final String idref;
    private final String contentCfi;

    BookmarkEntry(String title, String idref, String contentCfi) {
        this.title = title;
        this.idref = idref;
        this.contentCfi = contentCfi;
    }

    static BookmarkEntry fromJson(JSONObject json) {
        // A missing key reads as "" through optString, so an entry read back never holds null.
        return new BookmarkEntry(json.optString("title"), json.optString("idref"), json.optString("contentCfi"));
    }

    /**
     * Writes the same three keys fromJson reads; a null field leaves its key out, which reads back
     * as "".
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("idref", idref);
        json.put("contentCfi", contentCfi);
        return json;
    }

    public String getTitle() {
        return title;
    }

    public String getIdref() {
        return idref;
    }

    public String getContentCfi() {
        return contentCfi;
    }

    /** The same position as getContentCfi. */
    public String getCfi() {
        return contentCfi;
    }
}
