/*
 * Counts the distinct values of a series in a cuboid group as the size of the cuboid's distinct
 * set, null included. It returns null when the cuboid returns no set.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * Avoids removal of null
 */
public class CountDistinctWithNullAggregation extends AbstractAggregation {

    private final Series series;

    public CountDistinctWithNullAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Integer.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final Set distinct;
        if ((distinct = cuboid.getDistinct(group, series)) != null) {
            // Unlike CountDistinctAggregation, the null entry is kept, so {a, null} gives 2 here
            // and 1 there.
            return distinct.size();
        }
        return null;
    }

    @Override
    public String toString() {
        return "CountDistinctWithNull(" + series.getName() + ")";
    }

}
