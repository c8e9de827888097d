/*
 * Returns the whole DistributiveStatistics object the cuboid holds for a series in a group, so
 * callers can read count, sum, minimum and maximum from one result.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class DistributiveStatisticsAggregation extends AbstractAggregation {

    private final Series series;

    public DistributiveStatisticsAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return DistributiveStatistics.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        // Whatever the cuboid returns, null included, is passed through unchanged; because the
        // result isn't a Number, combining this aggregation with add or divide gives null.
        return cuboid.getDistributiveStatistics(group, series, null);
    }

    /**
     * Built from the series alone rather than from any cuboid group, so it doesn't depend on what
     * compute receives.
     */
    public DistributiveStatistics getValue() {
        return new DistributiveStatistics(series);
    }

    public String toString() {
        return "DistributiveStatistics(" + series.getName() + ")";
    }

}
