package com.daltevex.molap.aggregates.cube;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One cell of a cuboid: the values of its dimensions and the source rows that share them. Groups
 * with the same values are equal.
 */
public class Group<R> {
    private final Object[] values;
    private final List<R> rows = new ArrayList<R>();

    public Group(Object[] values) {
        this.values = values;
    }

    /**
     * The value of each dimension, in the cuboid's dimension order.
     */
    public Object[] getValues() {
        return values;
    }

    public List<R> getRows() {
        return rows;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Group && Arrays.equals(values, ((Group) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
