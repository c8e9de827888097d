/*
 * Returns the maximum of a series in a cuboid group, read from the cuboid's distributive
 * statistics. It reports the series' own type rather than a fixed number type.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class MaxAggregation extends AbstractAggregation {

    private final Series series;

    public MaxAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return series.getType();
    }

    public Object compute(Cuboid cuboid, Group group) {
        return cuboid.getDistributiveStatistics(group, series, null).getMaximum();
    }

    /**
     * Reads the maximum from statistics built from the series alone, not from any cuboid group.
     */
    public Number getValue() {
        return new DistributiveStatistics(series).getMaximum();
    }

    @Override
    public String toString() {
        return "Max(" + series.getName() + ")";
    }

}
