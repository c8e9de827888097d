/*
 * Returns the 25th percentile of a series within a cuboid group, taken from the cuboid's
 * univariate statistics, or null when the cuboid has none for the group. It gives the same value
 * as PercentileAggregation with 25.0 but is named Q1(series).
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class FirstQuartileAggregation extends AbstractAggregation {

    private final Series series;

    public FirstQuartileAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Number.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final UnivariateStatistics univariateStatistics;
        if ((univariateStatistics = cuboid.getUnivariateStatistics(group, series)) != null) {
            // The percentile uses a 0 to 100 scale, so 25.0 is the lower quartile.
            return univariateStatistics.getPercentile(25.0);
        }
        return null;
    }

    public String toString() {
        return "Q1(" + series.getName() + ")";
    }

}
