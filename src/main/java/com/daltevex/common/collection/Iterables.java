/*
 * Wraps a varargs array as an Iterable through Arrays.asList, a fixed-size list backed by that
 * same array.
 */
package com.daltevex.common.collection;

import java.util.Arrays;

public final class Iterables {

    private Iterables() {
    }

    @SafeVarargs
    public static <T> Iterable<T> forArray(T... values) {
        return Arrays.asList(values);
    }
}
