package com.mitabex.epub.model;

/**
 * A reading position: spine item, progress in it, an element id, a CFI or a search keyword. The
 * engine saves it per package document as the book's reading state.
 */
public class NavigationTarget {

    public int spineIndex;
    /** Progress inside the spine item, 0 to 1. */
    public float progress;
    public String fragment;
    public String keyword;
    public EpubCFI cfi;
    public boolean highlightCfi;
    public boolean mediaPlaying;

    public void reset() {
        spineIndex = 0;
        progress = 0f;
        fragment = null;
        keyword = null;
        cfi = null;
        highlightCfi = false;
        mediaPlaying = false;
    }

    /** Copies every field of another position. */
    public void update(NavigationTarget other) {
        spineIndex = other.spineIndex;
        progress = other.progress;
        fragment = other.fragment;
        keyword = other.keyword;
        cfi = other.cfi;
        highlightCfi = other.highlightCfi;
        mediaPlaying = other.mediaPlaying;
    }

    /** Takes a saved position; null (nothing could be read) leaves this one as it is. */
    public void restore(NavigationTarget saved) {
        if (saved != null) {
            update(saved);
        }
    }
}
