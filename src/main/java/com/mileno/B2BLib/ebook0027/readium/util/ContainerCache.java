/*
 * Process-wide singleton that keeps Readium Container objects in a plain HashMap keyed by Long, so
 * code can store a container and later look it up or drop it by the same key.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import java.util.HashMap;
import java.util.Map;

import org.readium.sdk.android.Container;

public class ContainerCache
{
    private final static ContainerCache INSTANCE = new ContainerCache();
    public static ContainerCache getInstance() { return INSTANCE; }

    private final Map<Long, Container> containers = new HashMap<Long, Container>();

    /**
     * Lookup uses Long.equals, so an Integer with the same value matches nothing.
     */
    public Container removeContainer(final Object m) {
        return containers.remove(m);
    }
    
    public Container getContainer(final Object m) {
        return containers.get(m);
    }
    
    public Container putContainer(final Long m, Container c) {
        return containers.put(m, c);
    }

}
