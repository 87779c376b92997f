/*
 * Base for sources of book files: each path opens as an input stream that also reports its length.
 */
package com.mitabex.epub;

import java.io.InputStream;

public abstract class EpubResourceProvider
{
    protected boolean opened = false;
    public static abstract class ResourceStream extends InputStream
    {
        public abstract long getLength();
    }
    public abstract ResourceStream openResource(String path);
}
