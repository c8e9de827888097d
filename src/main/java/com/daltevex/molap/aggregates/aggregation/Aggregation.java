package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * A figure computed for each group of a cuboid, shown as a column named getName().
 */
public interface Aggregation<T> {

    String getName();

    Class getType();

    T compute(Cuboid cuboid, Group group);

    /**
     * The same aggregation under another name.
     */
    Aggregation<T> as(String name);
}
