/*
 * Checks UnivariateStatistics built over a one-column frame, where only finite numbers are
 * summarised and nulls, NaN, infinities and strings are left out. The cases cover mean, variance,
 * percentiles under each estimation type, percentile ranks with ties, and ordering by median.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.ArrayRowsDataFrame;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics.EstimationType;
import com.daltevex.molap.dataframe.ColumnSeries;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UnivariateStatisticsTest {

    private static UnivariateStatistics of(Object... values) {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("v");
        for (Object value : values) {
            frame.add(value);
        }
        return new UnivariateStatistics(new ColumnSeries<>(frame, "v"));
    }

    @Test
    void summarisesTheFiniteNumbers() {
        // The finite values are 1 to 4: mean 2.5, and variance (2.25 + 0.25 + 0.25 + 2.25) / 4 =
        // 1.25, divided by n rather than n - 1.
        UnivariateStatistics statistics = of(4, null, 1, Double.NaN, 3, 2);

        assertEquals(2.5, statistics.getMean());
        assertEquals(1.25, statistics.getVariance(), 1e-12);
        // getSigma(k) is the mean plus k standard deviations.
        assertEquals(2.5 + 2 * Math.sqrt(1.25), (Double) statistics.getSigma(2), 1e-12);
        assertEquals(2.5, statistics.getMedian());
        // Position 0.25 * 3 = 0.75 between the sorted values 1 and 2 gives 1.75.
        assertEquals(1.75, statistics.getPercentile(25), 1e-12);
    }

    @Test
    void eachEstimationTypeGivesItsOwnQuartileAndClampsAtTheEnds() {
        UnivariateStatistics statistics = of(1, 2, 3, 4);
        // In declaration order: LEGACY, R-1 .. R-9, as R's quantile(1:4, 0.25, type = k).
        double[] firstQuartiles = {1.25, 1, 1.5, 1, 1, 1.5, 1.25, 1.75, 1.25 + 1 / 6.0, 1.4375};

        for (EstimationType type : EstimationType.values()) {
            assertEquals(firstQuartiles[type.ordinal()], statistics.getPercentile(type, 25), 1e-12, type.name());
            // At 0 and 100, every type gives the minimum and the maximum.
            assertEquals(1.0, statistics.getPercentile(type, 0), type.name());
            assertEquals(4.0, statistics.getPercentile(type, 100), type.name());
        }
        // 37.5 percent of four values lands R-3's rounding exactly between order statistics, and
        // it settles on the second value, 2.
        assertEquals(2.0, statistics.getPercentile(EstimationType.R_3, 37.5));
    }

    @Test
    void percentileOutsideZeroToHundredThrowsAndNoValuesGiveNull() {
        UnivariateStatistics statistics = of(1, 2, 3, 4);
        // None of these is a finite number, so every figure, and every percentile rank, is null.
        UnivariateStatistics none = of(null, Double.POSITIVE_INFINITY, "x");

        assertThrows(IllegalArgumentException.class, () -> statistics.getPercentile(-0.5));
        assertThrows(IllegalArgumentException.class, () -> statistics.getPercentile(EstimationType.R_1, 100.5));
        assertNull(none.getPercentile(50));
        assertNull(none.getMean());
        assertNull(none.getSigma(1));
        assertNull(none.getPercentileRank(1));
    }

    @Test
    void percentileRanksPlaceTiesAtTheMiddleOfTheirRun() {
        UnivariateStatistics ties = of(1, 2, 2, 3);
        UnivariateStatistics runs = of(1, 1, 2, 3, 3);

        // Ranks come out rounded to whole numbers, as 33.0 here and 12.0 and 88.0 below.
        assertEquals(33.0, of(5, 5, 5, 10).getPercentileRank(5));
        assertEquals(12.0, runs.getPercentileRank(1));
        assertEquals(88.0, runs.getPercentileRank(3));
        // A single value gives 50, even for 99, which lies above it.
        assertEquals(50.0, of(7).getPercentileRank(99));
        assertEquals(50.0, ties.getPercentileRankWikipedia(2));
        assertEquals(50.0, ties.getPercentileRankWikipediaNmin1(2));
        // The unrounded variant keeps the fraction, 250/3 for 2.5.
        assertEquals(250 / 3.0, ties.getPercentileRankWikipediaNmin1Unrounded(2.5), 1e-9);
        assertEquals(33.0, ties.getPercentileRankInc(2));
    }

    @Test
    void compareToOrdersByMedianWithNoValuesGreater() {
        UnivariateStatistics oneToFour = of(1, 2, 3, 4);
        UnivariateStatistics none = of((Object) null);

        // of(2.5) has median 2.5, the same as 1 to 4, so the two compare equal.
        assertEquals(0, oneToFour.compareTo(of(2.5)));
        assertTrue(oneToFour.compareTo(of(10)) < 0);
        assertTrue(of(10).compareTo(oneToFour) > 0);
        // Statistics with no values sort after any with values.
        assertTrue(none.compareTo(oneToFour) > 0);
    }
}
