/*
 * Text direction attribute with two values. fromString matches "ltr" or "rtl" ignoring case and
 * returns LTR for anything else, including null.
 */
package com.mitabex.epub.model.attr;

/**
 * Define Dir type
 */
public enum Dir
{
    LTR("ltr"),
    RTL("rtl"),
    ;

    private String value;

    private Dir(String _value)
    {
        value = _value;
    }

    public static Dir fromString(String _value)
    {
        if (LTR.getValue().equalsIgnoreCase(_value)) return LTR;
        if (RTL.getValue().equalsIgnoreCase(_value)) return RTL;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static Dir getDefault()
    {
        return LTR;
    }
}
