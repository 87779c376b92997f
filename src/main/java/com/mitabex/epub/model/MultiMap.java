package com.mitabex.epub.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from a key to a list of values, in insertion order. put appends to the key's list.
 */
public class MultiMap<K, V> {

    private final Map<K, ArrayList<V>> map = new LinkedHashMap<K, ArrayList<V>>();

    public void put(K key, V value) {
        getList(key).add(value);
    }

    /** The key's values; an empty list (not stored) when the key has none. */
    public List<V> get(K key) {
        ArrayList<V> list = map.get(key);
        return list != null ? list : Collections.<V>emptyList();
    }

    /** The key's list, created and stored when missing, so values added to it are kept. */
    public ArrayList<V> getList(K key) {
        ArrayList<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
