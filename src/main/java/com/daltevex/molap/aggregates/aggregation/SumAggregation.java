/*
 * Sums a series over a cuboid group from the cuboid's distributive statistics, optionally
 * restricted by a RowFilter handed to the cuboid. It returns null when the cuboid returns no
 * statistics.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class SumAggregation extends AbstractAggregation {

    private final Series series;
    /**
     * Null when built with one argument; it is passed to getDistributiveStatistics as is, and the
     * filter itself decides which rows it selects.
     */
    private final DistributiveStatistics.RowFilter filter;

    public SumAggregation(Series column) {
        this(column, null);
    }

    public SumAggregation(Series column, DistributiveStatistics.RowFilter filter) {
        this.series = column;
        this.filter = filter;
    }

    public Class getType() {
        return Double.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics;
        if ((distributiveStatistics = cuboid.getDistributiveStatistics(group, series, filter)) != null) {
            return distributiveStatistics.getSum();
        }
        return null;
    }

    public String toString() {
        // The name leaves out the filter, so a filtered and an unfiltered sum of the same series
        // are both named Sum(series); as() can tell them apart.
        return "Sum(" + series.getName() + ")";
    }

}
