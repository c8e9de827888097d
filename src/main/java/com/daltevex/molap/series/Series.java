package com.daltevex.molap.series;

/**
 * Named, typed values by key, such as one column of a data frame keyed by its rows.
 */
public interface Series<K, V> {

    String getName();

    Class getType();

    V get(K key);

    Iterable<K> keys();
}
