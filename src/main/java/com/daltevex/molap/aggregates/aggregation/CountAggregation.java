/*
 * Reports how many values the cuboid's distributive statistics hold for a series in a group, read
 * through getCount. It returns null when the cuboid returns no statistics for the group.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class CountAggregation extends AbstractAggregation {

    private final Series series;

    public CountAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Long.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics;
        // No row filter is passed here, unlike SumAggregation, which can hand one to the same
        // call.
        if ((distributiveStatistics = cuboid.getDistributiveStatistics(group, series, null)) != null) {
            return distributiveStatistics.getCount();
        }
        return null;
    }

    public String toString() {
        return "Count(" + series.getName() + ")";
    }
}
