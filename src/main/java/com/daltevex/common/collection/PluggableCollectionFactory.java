package com.daltevex.common.collection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the collections that the library keeps, such as its listener lists.
 */
public class PluggableCollectionFactory {
    private static final PluggableCollectionFactory INSTANCE = new PluggableCollectionFactory();

    public static PluggableCollectionFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A list that may be iterated while it is changed, as listener lists are when a listener
     * removes itself.
     */
    public <T> List<T> copyOnWriteArrayList() {
        return new CopyOnWriteArrayList<T>();
    }
}
