package com.daltevex.molap.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Index over a list of keys. Should a key repeat, its first address is the one found.
 */
public class DefaultUniqueIndex<K> implements UniqueIndex<K> {
    private final List<K> keys;
    /**
     * Addresses by key; null when the index reads through the caller's list.
     */
    private final Map<K, Integer> addresses;

    @SafeVarargs
    public DefaultUniqueIndex(K... keys) {
        this(Arrays.asList(keys), true);
    }

    public DefaultUniqueIndex(List<K> keys) {
        this(keys, true);
    }

    /**
     * With copy, the index keeps the keys as they are now, so later changes to the list leave it
     * as it is, and finds addresses by hash. Without, it reads through the list, so changes to the
     * list show at once, and finds addresses by a scan.
     */
    public DefaultUniqueIndex(List<K> keys, boolean copy) {
        if (copy) {
            this.keys = new ArrayList<K>(keys);
            this.addresses = new HashMap<K, Integer>();
            for (int i = 0; i < this.keys.size(); i++) {
                addresses.putIfAbsent(this.keys.get(i), i);
            }
        } else {
            this.keys = keys;
            this.addresses = null;
        }
    }

    public int getAddress(K key) {
        if (addresses != null) {
            return addresses.getOrDefault(key, -1);
        }
        return keys.indexOf(key);
    }

    public K getKey(int address) {
        return keys.get(address);
    }

    public boolean contains(Object key) {
        return getAddress((K) key) >= 0;
    }

    public int size() {
        return keys.size();
    }

    public Iterator<K> iterator() {
        return keys.iterator();
    }
}
