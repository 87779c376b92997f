/*
 * Holds the application passed to the constructor, one map of Long keys shared by every BookCache,
 * and a per-instance id set and pending list.
 */
package com.mileno.B2BLib.ebook0027.cache;

import com.mileno.B2BLib.ebook0027.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookCache {

    private BaseApplication application;

    /**
     * Static, so all BookCache instances share this one map; the synchronized wrapper serializes
     * single calls, but iterating it still needs a lock on the map.
     */
    private static Map<Long, Object> entries = Collections.synchronizedMap(new HashMap<Long, Object>());

    private Set<Long> bookIds = new HashSet<Long>();

    private List<Object> pendingItems = new ArrayList<Object>();

    public BookCache(BaseApplication application) {
        this.application = application;
    }
}
