/*
 * Picks one value of a series in a cuboid group: the first element from iterating the cuboid's
 * distinct set. It returns null when that set is missing or empty.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

public class FirstAggregation extends AbstractAggregation {

    private final Series series;

    public FirstAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return series.getType();
    }

    public Object compute(Cuboid cuboid, Group group) {
        final Set distinct;
        if ((distinct = cuboid.getDistinct(group, series)) != null && !distinct.isEmpty()) {
            // Which element comes first depends on the iteration order of the set the cuboid
            // returns, and it can be null if the set holds null.
            return distinct.iterator().next();
        }
        return null;
    }

    @Override
    public String toString() {
        return "First(" + series.getName() + ")";
    }
}
