/*
 * Abstract EpubResourceProvider subclass that adds no members of its own.
 */
package com.mileno.B2BLib.ebook0027.utils;

import com.mitabex.epub.EpubResourceProvider;

public abstract class BookReaderBase extends EpubResourceProvider {
}
