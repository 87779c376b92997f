/*
 * Page progression direction parsed from "ltr", "rtl" or "default", ignoring case. getValue
 * returns that text form.
 */
package com.mitabex.epub.model.attr;

public enum PageProgressionDirection
{
    LTR("ltr"),
    RTL("rtl"),
    DEFAULT("default"),
    ;

    private String value;

    private PageProgressionDirection(String _value)
    {
        value = _value;
    }

    /**
     * Unknown or null input yields DEFAULT, so this never returns null; for example "RTL" gives
     * RTL and "up" gives DEFAULT.
     */
    public static PageProgressionDirection fromString(String _value)
    {
        if (LTR.getValue().equalsIgnoreCase(_value)) return LTR;
        if (RTL.getValue().equalsIgnoreCase(_value)) return RTL;
        if (DEFAULT.getValue().equalsIgnoreCase(_value)) return DEFAULT;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static PageProgressionDirection getDefault()
    {
        return DEFAULT;
    }
}
