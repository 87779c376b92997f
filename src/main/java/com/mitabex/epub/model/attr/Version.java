/*
 * Version attribute with "2.0" and "3.0" values. fromString matches ignoring case, and any other
 * input, for example "3.1" or null, yields V_2_0.
 */
package com.mitabex.epub.model.attr;

public enum Version
{
    V_2_0("2.0"),
    V_3_0("3.0"),
    ;

    private String value;

    private Version(String _value)
    {
        value = _value;
    }

    public static Version fromString(String _value)
    {
        if (V_2_0.getValue().equalsIgnoreCase(_value)) return V_2_0;
        if (V_3_0.getValue().equalsIgnoreCase(_value)) return V_3_0;

        return getDefault();
    }

    public String getValue()
    {
        return value;
    }

    public static Version getDefault()
    {
        return V_2_0;
    }
}
