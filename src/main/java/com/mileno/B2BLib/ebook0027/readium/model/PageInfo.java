package com.mileno.B2BLib.ebook0027.readium.model;

import org.json.JSONObject;

/**
 * One open page as the reader page reports it: its spine item (idref, index) and its place in
 * that item (page index, page count). pageIndex is the page within the spine item.
 */
public class PageInfo {

    private final String idref;
    private final int spineItemIndex;
    private final int spineItemPageIndex;
    private final int spineItemPageCount;
    private final int pageIndex;

    PageInfo(JSONObject json) {
        idref = json.optString("idref");
        spineItemIndex = json.optInt("spineItemIndex");
        spineItemPageIndex = json.optInt("spineItemPageIndex");
        spineItemPageCount = json.optInt("spineItemPageCount");
        pageIndex = json.optInt("pageIndex", spineItemPageIndex);
    }

    public String getIdref() {
        return idref;
    }

    public int getSpineItemIndex() {
        return spineItemIndex;
    }

    public int getSpineItemPageIndex() {
        return spineItemPageIndex;
    }

    public int getSpineItemPageCount() {
        return spineItemPageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
