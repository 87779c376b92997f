/*
 * Rendition flow attribute with paginated, two scrolled modes and auto. getValue returns the text
 * form used for parsing.
 */
package com.mitabex.epub.model.attr;

public enum RenditionFlow
{
    PAGINATED("paginated"),
    SCROLLED_CONTINUOUS("scrolled-continuous"),
    SCROLLED_DOC("scrolled-doc"),
    AUTO("auto"),
    ;

    private String value;

    private RenditionFlow(String _value)
    {
        value = _value;
    }

    /**
     * Compares ignoring case in declaration order; for example "Scrolled-Doc" gives SCROLLED_DOC,
     * while null or "scrolled" gives AUTO.
     */
    public static RenditionFlow fromString(String _value)
    {
        if (PAGINATED.getValue().equalsIgnoreCase(_value)) return PAGINATED;
        if (SCROLLED_CONTINUOUS.getValue().equalsIgnoreCase(_value)) return SCROLLED_CONTINUOUS;
        if (SCROLLED_DOC.getValue().equalsIgnoreCase(_value)) return SCROLLED_DOC;
        if (AUTO.getValue().equalsIgnoreCase(_value)) return AUTO;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static RenditionFlow getDefault()
    {
        return AUTO;
    }
}
