/*
 * Returns the 75th percentile of a series within a cuboid group, taken from the cuboid's
 * univariate statistics, or null when the cuboid has none for the group. It gives the same value
 * as PercentileAggregation with 75.0 but is named Q3(series).
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class ThirdQuartileAggregation extends AbstractAggregation {

    private final Series series;

    public ThirdQuartileAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Number.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final UnivariateStatistics univariateStatistics;
        if ((univariateStatistics = cuboid.getUnivariateStatistics(group, series)) != null) {
            // The percentile uses a 0 to 100 scale, so 75.0 is the upper quartile.
            return univariateStatistics.getPercentile(75.0);
        }
        return null;
    }

    public String toString() {
        return "Q3(" + series.getName() + ")";
    }

}
