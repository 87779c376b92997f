package com.koushikdutta.async.util;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class TaggedList<T> extends ArrayList<T> {
    private Object tag;
    
    /**
     * Sets the user defined tag. Only the first non-null tag is kept.
     */
    public synchronized <V> void a(V tag) {
        // Once a non-null tag is set, later calls never replace it, and null cannot clear it.
        if (this.tag == null)
            this.tag = tag;
    }

    /**
     * Returns the user defined tag previously set by a()
     */
    @SuppressWarnings("unchecked")
    public synchronized <V> V r() {
        // The cast is unchecked; a wrong V fails only where the caller uses the result.
        return (V)this.tag;
    }
}
