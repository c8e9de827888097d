/*
 * Returns a percentile of the caller's choosing for a series in a cuboid group, read from the
 * cuboid's univariate statistics, or null when the cuboid returns none for the group.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * Aggregation based on user-specified percentile.
 *
 */
public class PercentileAggregation extends AbstractAggregation {

    private final Series series;

    /**
     * Passed unchanged to getPercentile on the same scale the quartile classes use, where 25.0 is
     * Q1 and 75.0 is Q3; the constructor does not check its range.
     */
    private final double percentile;

    public PercentileAggregation(Series column, double percentile) {
        this.series = column;
        this.percentile = percentile;
    }

    public Class getType() {
        return Number.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final UnivariateStatistics univariateStatistics;
        if ((univariateStatistics = cuboid.getUnivariateStatistics(group, series)) != null) {
            return univariateStatistics.getPercentile(percentile);
        }
        return null;
    }

    public String toString() {
        // The name keeps a literal plus sign and the double's text form; for example, percentile
        // 90 on series x gives P +90.0(x).
        return "P +" + percentile + "(" + series.getName() + ")";
    }

}
