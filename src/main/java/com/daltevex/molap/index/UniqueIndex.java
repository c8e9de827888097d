package com.daltevex.molap.index;

/**
 * Unique keys at the addresses 0 to size() - 1, iterated in address order.
 */
public interface UniqueIndex<K> extends Iterable<K> {

    /**
     * The address of the key, or -1 when the index does not hold it.
     */
    int getAddress(K key);

    K getKey(int address);

    boolean contains(Object key);

    int size();
}
