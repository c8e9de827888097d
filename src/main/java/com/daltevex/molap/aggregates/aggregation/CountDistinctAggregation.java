/*
 * Counts the distinct values a series takes in a cuboid group, using the set the cuboid returns
 * from getDistinct, and returns null when there is no set.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

public class CountDistinctAggregation extends AbstractAggregation {

    private final Series series;

    public CountDistinctAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Integer.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final Set distinct;
        if ((distinct = cuboid.getDistinct(group, series)) != null) {
            // A null entry doesn't count as a value: {a, b, null} gives 2 and {null} gives 0,
            // where CountDistinctWithNullAggregation gives 3 and 1.
            return distinct.contains(null) ? distinct.size() - 1 : distinct.size();
        }
        return null;
    }

    @Override
    public String toString() {
        return "CountDistinct(" + series.getName() + ")";
    }
}
