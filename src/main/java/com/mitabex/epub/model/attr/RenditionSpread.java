/*
 * Rendition spread attribute with five values, parsed from text, plus a check of whether a
 * two-page spread applies to a given display orientation. Callers pass an android Configuration
 * orientation constant to isAllowedFor.
 */
package com.mitabex.epub.model.attr;

import android.content.res.Configuration;

public enum RenditionSpread
{
    NONE("none"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    BOTH("both"),
    AUTO("auto"),
    ;

    private String value;

    private RenditionSpread(String _value)
    {
        value = _value;
    }

    /**
     * Unlike the other attribute enums, matching here is case-sensitive, so "Landscape" or null
     * yields AUTO.
     */
    public static RenditionSpread fromString(String _value)
    {
        if (NONE.getValue().equals(_value)) return NONE;
        if (LANDSCAPE.getValue().equals(_value)) return LANDSCAPE;
        if (PORTRAIT.getValue().equals(_value)) return PORTRAIT;
        if (BOTH.getValue().equals(_value)) return BOTH;
        if (AUTO.getValue().equals(_value)) return AUTO;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static RenditionSpread getDefault()
    {
        return AUTO;
    }

    /**
     * Returns true only for BOTH, or for LANDSCAPE or PORTRAIT when the orientation matches. NONE
     * and AUTO always return false. For example, LANDSCAPE with ORIENTATION_PORTRAIT gives false.
     */
    public boolean isAllowedFor(int displayOrientation)
    {
        boolean isAllowed = false;
        switch (this)
        {
        case NONE:
            break;
        case LANDSCAPE:
            if (displayOrientation == Configuration.ORIENTATION_LANDSCAPE)
                isAllowed = true;
            break;
        case PORTRAIT:
            if (displayOrientation == Configuration.ORIENTATION_PORTRAIT)
                isAllowed = true;
            break;

        case BOTH:
            isAllowed = true;
            break;

        case AUTO:
            isAllowed = false;
            break;
        }

        return isAllowed;
    }
}
