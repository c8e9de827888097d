/*
 * Returns the median of a series within a cuboid group from the cuboid's univariate statistics, or
 * null when the cuboid returns none for the group. The reported type is the general Number.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class MedianAggregation extends AbstractAggregation {

    private final Series series;

    public MedianAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Number.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final UnivariateStatistics univariateStatistics;
        if ((univariateStatistics = cuboid.getUnivariateStatistics(group, series)) != null) {
            // The median comes from its own method rather than from getPercentile, which the
            // quartile and percentile classes call.
            return univariateStatistics.getMedian();
        }
        return null;
    }

    public String toString() {
        return "Median(" + series.getName() + ")";
    }

}
