package com.mileno.B2BLib.ebook0027.readium.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader settings handed to the reader page: spread mode, scroll mode, font size (percent), column
 * gap (px) and the font-face index (0 = the book's own font). The indices stored in
 * IprEpubViewerParam.ViewOptionInfo are the enum ordinals, so scroll index 0 is paged (AUTO).
 */
public class ViewerSettings {

    public enum SyntheticSpreadMode {
        AUTO, DOUBLE, SINGLE
    }

    public enum ScrollMode {
        AUTO, DOCUMENT, CONTINUOUS
    }

    private final SyntheticSpreadMode syntheticSpreadMode;
    private final ScrollMode scrollMode;
    private final int fontSize;
    private final int columnGap;
    private final int fontSelectionIndex;

    public ViewerSettings(SyntheticSpreadMode syntheticSpreadMode, ScrollMode scrollMode, int fontSize, int columnGap, int fontSelectionIndex) {
        this.syntheticSpreadMode = syntheticSpreadMode;
        this.scrollMode = scrollMode;
        this.fontSize = fontSize;
        this.columnGap = columnGap;
        this.fontSelectionIndex = fontSelectionIndex;
    }

    /** An index outside the enum gives AUTO. */
    public static SyntheticSpreadMode pageModeOf(int index) {
        SyntheticSpreadMode[] modes = SyntheticSpreadMode.values();
        return index >= 0 && index < modes.length ? modes[index] : SyntheticSpreadMode.AUTO;
    }

    /** An index outside the enum gives AUTO. */
    public static ScrollMode scrollModeOf(int index) {
        ScrollMode[] modes = ScrollMode.values();
        return index >= 0 && index < modes.length ? modes[index] : ScrollMode.AUTO;
    }

    public ScrollMode getScrollMode() {
        return scrollMode;
    }

    public int getPageModeIndex() {
        return syntheticSpreadMode.ordinal();
    }

    public int getScrollModeIndex() {
        return scrollMode.ordinal();
    }

    public int getTextSizeIndex() {
        return fontSize;
    }

    public int getPageGapIndex() {
        return columnGap;
    }

    public int getColumnGap() {
        return columnGap;
    }

    public int getFontSelectionIndex() {
        return fontSelectionIndex;
    }

    /** The reader page's settings object, e.g. {"syntheticSpread":"auto","scroll":"auto","fontSize":100,...}. */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("syntheticSpread", syntheticSpreadMode.name().toLowerCase());
        json.put("scroll", scrollMode == ScrollMode.AUTO ? "auto"
                : (scrollMode == ScrollMode.DOCUMENT ? "scroll-doc" : "scroll-continuous"));
        json.put("fontSize", fontSize);
        json.put("columnGap", columnGap);
        json.put("fontSelection", fontSelectionIndex);
        return json;
    }
}
