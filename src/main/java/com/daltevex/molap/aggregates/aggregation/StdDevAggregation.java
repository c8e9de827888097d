/*
 * Computes a standard deviation for a series in a cuboid group. With one series it reads the value
 * directly from the cuboid's distributive statistics. With three series it works from
 * pre-aggregated columns of per-row sums of squares, sums and counts. In that form each column is
 * summed over the group and the result is sqrt(E[x²] − mean²).
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class StdDevAggregation extends AbstractAggregation {

    /**
     * The field name fits the three-series form; in the one-series form it is simply the series
     * whose standard deviation is read.
     */
    private final Series uncorrectedSumOfSquares;
    private final Series sum;
    private final Series count;

    /**
     * Leaves sum and count null, and compute takes a null count as the signal to read the
     * statistics directly.
     */
    public StdDevAggregation(Series column) {
        this.uncorrectedSumOfSquares = column;
        this.sum = null;
        this.count = null;
    }

    public StdDevAggregation(Series uncorrectedSumOfSquares, Series sum, Series count) {
        this.uncorrectedSumOfSquares = uncorrectedSumOfSquares;
        this.sum = sum;
        this.count = count;
    }

    public Class getType() {
        return Double.class;
    }

    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, uncorrectedSumOfSquares, null);

        if (count != null) {
            final DistributiveStatistics distributiveStatisticsCount = cuboid.getDistributiveStatistics(group, count, null);
            final DistributiveStatistics distributiveStatisticsSum = cuboid.getDistributiveStatistics(group, sum, null);

            // Both the mean and E[x²] divide by the summed counts: sums of squares 30, sum 10 and
            // count 5 give mean 2, E[x²] 6 and a result of sqrt(6 − 4) = 2.0.
            final Double mean = distributiveStatisticsSum.getSum() / distributiveStatisticsCount.getSum();

            // Variance from pre-aggregated parts: E[x^2] - mean^2
            return Math.sqrt(distributiveStatistics.getSum() / distributiveStatisticsCount.getSum() - mean * mean);
        }

        // The one-series form hands the whole calculation to the statistics object.
        return distributiveStatistics.getStandardDeviation();
    }

    public String toString() {
        return "StdDev(" + uncorrectedSumOfSquares.getName()+ ")";
    }
}
