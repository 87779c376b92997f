/*
 * Rendition layout attribute with reflowable and pre-paginated values. getValue returns the text
 * form.
 */
package com.mitabex.epub.model.attr;

public enum RenditionLayout
{
    REFLOWABLE("reflowable"),
    PRE_PAGINATED("pre-paginated"),
    ;

    private String value;

    private RenditionLayout(String _value)
    {
        value = _value;
    }

    /**
     * Case-insensitive match; null or any other text, for example "fixed", yields REFLOWABLE.
     */
    public static RenditionLayout fromString(String _value)
    {
        if (REFLOWABLE.getValue().equalsIgnoreCase(_value)) return REFLOWABLE;
        if (PRE_PAGINATED.getValue().equalsIgnoreCase(_value)) return PRE_PAGINATED;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static RenditionLayout getDefault()
    {
        return REFLOWABLE;
    }
}
