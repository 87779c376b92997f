package com.mileno.B2BLib.ebook0027.readium.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One selectable font face: the name shown in the settings list, the CSS font-family and the
 * font-face style sheet (relative to the content, served from the assets' font-faces/).
 */
public class ChapterInfo {

    private final String name;
    private final String fontFamily;
    private final String url;

    public ChapterInfo(String name, String fontFamily, String url) {
        this.name = name;
        this.fontFamily = fontFamily;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    /** An entry of the reader page's readiumFontFaces list. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("displayName", name);
        json.put("fontFamily", fontFamily);
        json.put("url", url);
        return json;
    }
}
