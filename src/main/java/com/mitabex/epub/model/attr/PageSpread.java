/*
 * Page spread attribute parsed from its text form, ignoring case, with AUTO for unmatched or null
 * input.
 */
package com.mitabex.epub.model.attr;

public enum PageSpread
{
    LEFT("page-spread-left"),
    RIGHT("page-spread-right"),
    CENTER("rendition:page-spread-center"),
    AUTO("auto"),
    ;

    private String value;

    private PageSpread(String _value)
    {
        value = _value;
    }

    /**
     * CENTER expects the "rendition:" prefix while LEFT and RIGHT do not, so "page-spread-center"
     * without the prefix yields AUTO.
     */
    public static PageSpread fromString(String _value)
    {
        if (LEFT.getValue().equalsIgnoreCase(_value)) return LEFT;
        if (CENTER.getValue().equalsIgnoreCase(_value)) return CENTER;
        if (RIGHT.getValue().equalsIgnoreCase(_value)) return RIGHT;
        if (AUTO.getValue().equalsIgnoreCase(_value)) return AUTO;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static PageSpread getDefault()
    {
        return AUTO;
    }
}
