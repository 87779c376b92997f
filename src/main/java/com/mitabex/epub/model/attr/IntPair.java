/*
 * Mutable pair of ints; copyFrom overwrites both fields from another pair.
 */
package com.mitabex.epub.model.attr;

public class IntPair
{
    public int first;
    public int second;

    public void copyFrom(IntPair _pair)
    {
        first = _pair.first;
        second = _pair.second;
    }
}
