/*
 * Computes the arithmetic mean of a series in a cuboid group by dividing the sum by the count from
 * the cuboid's distributive statistics.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class MeanAggregation extends AbstractAggregation {

    private final Series series;

    public MeanAggregation(Series column) {
        this.series = column;
    }

    public Class getType() {
        return Double.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics;
        // A zero count returns null instead of dividing; for example, sum 12 over count 4 gives
        // 3.0, while a group with no counted values gives null.
        if ((distributiveStatistics = cuboid.getDistributiveStatistics(group, series, null)).getCount() > 0) {
            return distributiveStatistics.getSum() / distributiveStatistics.getCount();
        }
        return null;
    }

    public String toString() {
        return "Mean(" + series.getName() + ")";
    }

}
