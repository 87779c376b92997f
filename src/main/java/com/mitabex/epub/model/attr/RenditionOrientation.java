/*
 * Rendition orientation attribute with landscape, portrait and auto values. getValue returns the
 * text form.
 */
package com.mitabex.epub.model.attr;

public enum RenditionOrientation
{
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    AUTO("auto"),
    ;

    private String value;

    private RenditionOrientation(String _value)
    {
        value = _value;
    }

    /**
     * Case-insensitive match; unmatched or null input, for example "square", yields AUTO.
     */
    public static RenditionOrientation fromString(String _value)
    {
        if (LANDSCAPE.getValue().equalsIgnoreCase(_value)) return LANDSCAPE;
        if (PORTRAIT.getValue().equalsIgnoreCase(_value)) return PORTRAIT;
        if (AUTO.getValue().equalsIgnoreCase(_value)) return AUTO;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static RenditionOrientation getDefault()
    {
        return AUTO;
    }
}
