/*
 * Parses the pagination report into one PageInfo per open page, kept in the report's order.
 */
package com.mileno.B2BLib.ebook0027.readium.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader page's onPaginationChanged report: {"openPages":[page, ...], ...}.
 */
public class PaginationInfo {

    private final List<PageInfo> pages = new ArrayList<PageInfo>();

    private PaginationInfo(JSONObject json) throws JSONException {
        // A report without openPages makes getJSONArray throw, so fromJson fails rather than
        // giving an empty list.
        JSONArray openPages = json.getJSONArray("openPages");
        for (int i = 0; i < openPages.length(); i++) {
            pages.add(new PageInfo(openPages.getJSONObject(i)));
        }
    }

    public static PaginationInfo fromJson(String json) throws JSONException {
        return new PaginationInfo(new JSONObject(json));
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<PageInfo> getPages() {
        return pages;
    }

    /** The idref of the first open page, "" when none is open. */
    public String getSpineId() {
        // For example {"openPages":[]} gives "".
        return pages.isEmpty() ? "" : pages.get(0).getIdref();
    }
}
