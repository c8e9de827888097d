package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;
import org.apache.commons.math3.util.KthSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * This class implements a set of univariate statistics over the numeric values of a series.
 */
public class UnivariateStatistics implements Statistics, Comparable<UnivariateStatistics> {
    private final List<Number> values = new ArrayList<>();

    private Double sum;
    private Double sumOfSquares;
    private long count;
    private long countOfMissing;

    public UnivariateStatistics(Series column) {
        // Null, non-numeric, infinite and NaN entries only raise countOfMissing. Only finite
        // numbers enter values, sum and sumOfSquares.
        for (Object row : column.keys()) {
            Object value = column.get(row);
            if (value != null && value instanceof Number) {
                Number number = (Number) value;
                double d = number.doubleValue();
                if (Double.isInfinite(d) || Double.isNaN(d)) {
                    countOfMissing++;
                } else {
                    values.add(number);

                    // sum stays null until the first finite value, so getSum is null for a series
                    // with none.
                    if (sum != null) {
                        sum += number.doubleValue();
                    } else {
                        sum = number.doubleValue();
                    }

                    if (sumOfSquares != null) {
                        sumOfSquares += d * d;
                    } else {
                        sumOfSquares = d * d;
                    }

                    count++;
                }
            } else {
                countOfMissing++;
            }
        }

        // Kept sorted ascending by double value. Minimum, maximum and the early exits in the
        // counting methods depend on this.
        Collections.sort(values, NUMBER_COMPARATOR);
    }

    public <Row> UnivariateStatistics(Iterable<Row> rows, Series<Row, ?> column) {
        // Only the given rows are read, so a row repeated in rows is counted once per repetition.
        for (Row row : rows) {
            Object value = column.get(row);
            if (value != null && value instanceof Number) {
                Number number = (Number) value;
                double d = number.doubleValue();
                if (Double.isInfinite(d) || Double.isNaN(d)) {
                    countOfMissing++;
                } else {
                    values.add(number);

                    if (sum != null) {
                        sum += number.doubleValue();
                    } else {
                        sum = number.doubleValue();
                    }

                    if (sumOfSquares != null) {
                        sumOfSquares += d * d;
                    } else {
                        sumOfSquares = d * d;
                    }

                    count++;
                }
            } else {
                countOfMissing++;
            }
        }

        // Same ordering as NUMBER_COMPARATOR.
        Collections.sort(values, new NumberComparator());
    }

    @Override
    public Double getUncorrectedSumOfSquares() {
        return sumOfSquares;
    }

    /**
     * @return the minimum
     */
    @Override
    public Number getMinimum() {
        // values is non-empty only when at least one finite number was seen; otherwise the result
        // is null.
        if (values.size() > 0) {
            return values.get(0);
        } else {
            return null;
        }
    }

    /**
     * @return the maximum
     */
    @Override
    public Number getMaximum() {
        if (values.size() > 0) {
            return values.get(values.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * @return the mean
     */
    public Double getMean() {
        if (count > 0) {
            return sum / count;
        } else {
            return null;
        }
    }

    public Double getVariance() {
        Double mean = getMean();
        if (mean != null) {
            // Population variance E[x^2] - mean^2, dividing by n rather than n - 1. For values 1,
            // 2, 3: 14 / 3 - 4 = 0.667.
            return (getUncorrectedSumOfSquares() / getCount()) - (mean * mean);
        } else {
            return null;
        }
    }

    public Double getStdDev() {
        Double variance = getVariance();
        if (variance != null) {
            return Math.sqrt(variance);
        } else {
            return null;
        }
    }

    public Object getSigma(double deviation) {
        Double mean = getMean();
        if (mean != null) {
            Double stddev = getStdDev();
            if (stddev != null) {
                // Mean shifted by the given number of standard deviations. For mean 2, stddev
                // 0.816 and deviation 2 this gives 3.63.
                return mean + deviation * stddev;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @return the median
     */
    public Number getMedian() {
        return getPercentile(50);
    }

    /**
     * @return the count
     */
    @Override
    public long getCount() {
        return count;
    }

    @Override
    public long getCountOfMissing() {
        return countOfMissing;
    }

    @Override
    public Double getSum() {
        return sum;
    }

    public long getCountLessThan(double d) {
        long count = 0;

        // Relies on values being sorted ascending: stops at the first value not below d.
        for (int i = 0; i < values.size(); i++) {
            Number number = values.get(i);
            if (number != null) {
                // The list is sorted
                if (number.doubleValue() < d) {
                    count++;
                } else {
                    break;
                }
            }
        }

        return count;
    }

    public long getCountValue(double d) {
        long count = 0;

        // Relies on the ascending sort: values equal to d are contiguous, and scanning stops at
        // the first one greater.
        for (int i = 0; i < values.size(); i++) {
            Number number = values.get(i);
            if (number != null) {
                // The list is sorted
                if (number.doubleValue() == d) {
                    count++;
                } else if (number.doubleValue() > d) {
                    break;
                }
            }
        }

        return count;
    }

    public Double getPercentile(EstimationType estimationType, double percentile) {
        int size = values.size();
        if (size > 0) {
            double[] work = new double[size];
            // Copied into a fresh array because the estimation may reorder its work array, while
            // values must stay sorted.
            for (int i = 0; i < values.size(); i++) {
                work[i] = values.get(i).doubleValue();
            }

            return estimationType.evaluate(work, percentile, new KthSelector());
        } else {
            return null;
        }
    }

    public Double getPercentileRank(double value) {
        int size = values.size();
        if (size > 1) {
            Double percentile = getPercentile(0);
            int p = 0;
            // Finds the first whole percentile that reaches the value. If none does, p ends
            // at 100 and percentile holds the maximum. Each step rebuilds the work array, so this
            // costs up to 101 full percentile evaluations.
            for (int i = 0; i <= 100; i++) {
                percentile = getPercentile(i);
                if (value <= percentile) {
                    p = i;
                    break;
                } else {
                    p = i;
                }
            }

            // Extends over the following percentiles that give the same value, so tied values rank
            // at the middle of their run. For values 5, 5, 5, 10 and value 5, p = 0 and q = 66,
            // since percentile 67 interpolates to 5.05. The midpoint is 33.
            int q = p;
            for (int i = p + 1; i <= 100; i++) {
                if (getPercentile(i).doubleValue() != percentile.doubleValue()) {
                    break;
                } else {
                    q = i;
                }
            }
            double quotient = (p + q) / 2.0;
            // The midpoint is rounded away from 50: up above it, down at or below it.
            if (quotient > 50) {
                return Math.ceil(quotient);
            } else {
                return Math.floor(quotient);
            }
        } else if (size > 0) {
            // With a single value, every value ranks at the middle.
            return 50d;
        } else {
            return null;
        }
    }

    public Double getPercentileRankWikipedia(double value) {
        long count = getCount();
        if (count > 0) {
            // Values below, plus half the values equal, over the count, as a percent rounded to a
            // whole number. For values 1, 2, 2, 3 and value 2 this gives (1 + 0.5 * 2) / 4 * 100 =
            // 50. The long sum is widened to double before dividing, so no integer truncation
            // occurs.
            return (double) Math.round((getCountLessThan(value) + 0.5 * getCountValue(value)) / count * 100.0);
        } else {
            return null;
        }
    }

    public Double getPercentileRankWikipediaNmin1(double value) {
        Double unrounded = getPercentileRankWikipediaNmin1Unrounded(value);
        if (unrounded == null) {
            return null;
        }
        return (double) Math.round(unrounded);
    }

    public Double getPercentileRankWikipediaNmin1Unrounded(double value) {
        long count = getCount();
        if (count > 1) {
            // Same as getPercentileRankWikipedia, but over count - 1 and with the value's own
            // occurrence removed. For values 1, 2, 2, 3: value 2 gives (1 + 0.5) / 3 * 100 = 50,
            // and value 3 gives 3 / 3 * 100 = 100. A value not present gives a -0.5 term, so 2.5
            // gives (3 - 0.5) / 3 * 100 = 83.33.
            return ((getCountLessThan(value) + 0.5 * (getCountValue(value) - 1)) / (count - 1)) * 100.0;
        } else if (count > 0) {
            return 50.0;
        } else {
            return null;
        }
    }

    /**
     * Percentile rank computed from the number of values strictly below the given value, over count - 1.
     */
    public Double getPercentileRankInc(double value) {
        long count = getCount();
        if (count > 1) {
            // For values 1, 2, 3, 4: value 1 gives 0, and value 4 gives 3 / 3 * 100 = 100. With a
            // single value the n - 1 denominator would be zero, so 50 is returned instead.
            return (double) Math.round(getCountLessThan(value) / (double) (count - 1) * 100.0);
        } else if (count > 0) {
            return 50.0;
        } else {
            return null;
        }
    }

    public Double getPercentile(double percentile) {
        // R-7 is the default estimation. p outside 0..100 throws IllegalArgumentException, and an
        // empty instance gives null.
        return getPercentile(EstimationType.R_7, percentile);
    }

    @Override
    public int compareTo(UnivariateStatistics o) {
        if (o == null) {
            return 1;
        }

        // Mean is null exactly when there are no valid values. Such an instance always compares
        // greater, even against another empty one. Past this check, getMedian is never null.
        if (getMean() == null) {
            return 1;
        }

        Number otherMedian = o.getMedian();
        if (otherMedian != null) {
            return Double.compare(getMedian().doubleValue(), otherMedian.doubleValue());
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UnivariateStatistics)) {
            return false;
        }

        UnivariateStatistics other = (UnivariateStatistics) o;

        // Equality uses the summary figures only, not the full list of values. Minimum and maximum
        // compare through Number.equals, so an Integer 1 and a Double 1.0 are not equal.
        return Objects.equals(getMedian(), other.getMedian()) && Objects.equals(getMinimum(), other.getMinimum()) &&
                Objects.equals(getMaximum(), other.getMaximum()) &&
                getCount() == other.getCount() &&
                getCountOfMissing() == other.getCountOfMissing() &&
                Objects.equals(getSum(), other.getSum())
                && Objects.equals(getUncorrectedSumOfSquares(), other.getUncorrectedSumOfSquares());
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals compares, so equal instances hash alike.
        return Objects.hash(getMedian(), getMinimum(), getMaximum(), getCount(), getCountOfMissing(), getSum(),
                getUncorrectedSumOfSquares());
    }

    @Override
    public String toString() {
        return "UnivariateStatistics{" +
                "count=" + count +
                ", min=" + getMinimum() +
                ", median=" + getMedian() +
                ", mean=" + getMean() +
                ", max=" + getMaximum() +
                '}';
    }

    private static final Comparator NUMBER_COMPARATOR = new Comparator<Number>() {
        @Override
        public int compare(Number o1, Number o2) {
            // Double.compare orders -0.0 before 0.0.
            return Double.compare(o1.doubleValue(), o2.doubleValue());
        }
    };

    private static final class NumberComparator implements Comparator<Number> {
        @Override
        public int compare(Number o1, Number o2) {
            return Double.compare(o1.doubleValue(), o2.doubleValue());
        }
    }

    /**
     * An enum for the various kinds of estimation methods used in sample quantile
     * evaluation.
     */
    public enum EstimationType {
        /** Legacy Apache Commons Math method. */
        LEGACY("Legacy Apache Commons Math", new LegacyFunction()),
        /** R quantile calculation method #1. */
        R_1("R-1", new R1Function()),
        /** R quantile calculation method #2. */
        R_2("R-2", new R2Function()),
        /** R quantile calculation method #3. */
        R_3("R-3", new R3Function()),
        /** R quantile calculation method #4. */
        R_4("R-4", new R4Function()),
        /** R quantile calculation method #5. */
        R_5("R-5", new R5Function()),
        /** R quantile calculation method #6. */
        R_6("R-6", new R6Function()),
        /** R quantile calculation method #7. */
        R_7("R-7", new R7Function()),
        /** R quantile calculation method #8. */
        R_8("R-8", new R8Function()),
        /** R quantile calculation method #9. */
        R_9("R-9", new R9Function());

        /** Name of the method. */
        private final String name;

        /** Function computing the index. */
        private final EstimationFunction function;

        /**
         * Creates a new instance.
         * @param name name of the method
         * @param function function to use.
         */
        EstimationType(String name, EstimationFunction function) {
            this.name = name;
            this.function = function;
        }

        /**
         * Computes the position in the sorted array of the desired quantile.
         * @param p        the desired quantile
         * @param length   the length of the array
         * @return position in the sorted array
         */
        protected final double index(double p, int length) {
            return function.index(p, length);
        }

        /**
         * Estimates the quantile based on the specified kth search and estimation
         * function.
         *
         * @param work sampled data in a working array
         * @param pivotsHeap array of pivots (i.e. indices already sorted in the array)
         * @param pos desired position, as computed by {@link #index(double, int)}
         * @param length length of data array
         * @param selector kth select algorithm
         * @return estimated quantile
         */
        protected final double estimate(double[] work, int[] pivotsHeap,
                                        double pos, int length, KthSelector selector) {
            return function.estimate(work, pivotsHeap, pos, length, selector);
        }

        /**
         * Evaluates the quantile value for the given set of sampled values.
         * @param work array of sampled data, will be modified and left in a partially
         * evaluated state
         * @param pivotsHeap array of indices that have already been pivoted in work
         * @param p quantile to evaluate
         * @param selector kth select algorithm
         * @return computed quantile
         * @throws IllegalArgumentException if {@code p > 100} or {@code p < 0}
         */
        protected final double evaluate(final double[] work, final int[] pivotsHeap, final double p,
                                        final KthSelector selector) {
            if (p > 100 || p < 0) {
                throw new IllegalArgumentException("OUT_OF_BOUNDS_QUANTILE_VALUE");
            }
            // p is taken as a percent (0 to 100) and scaled to a fraction before the index
            // functions see it.
            return estimate(work, pivotsHeap, index(p / 100, work.length), work.length, selector);
        }

        /**
         * Evaluates the quantile value of the given set of sampled values.
         *
         * @param work array of sampled data, will be modified and left in a
         * partially evaluated state
         * @param p quantile to evaluate
         * @param selector kth select algorithm
         * @return computed quantile
         * @throws IllegalArgumentException if {@code p > 100} or {@code p < 0}
         */
        public final double evaluate(final double[] work, final double p, final KthSelector selector) {
            return evaluate(work, null, p, selector);
        }

        /**
         * Private Class handling the Legacy Apache Commons computation of quantile.
         */
        private static final class LegacyFunction extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                if (Double.compare(p, 0.0) == 0) {
                    return 0d;
                } else if (Double.compare(p, 1.0) == 0) {
                    return length;
                } else {
                    // Exact 0 and 1 are mapped to the ends; every other p uses p * (n + 1), which
                    // the shared estimate clamps.
                    return p * (length + 1);
                }
            }
        }

        /**
         * Private Class handling the R-1 computation of quantile.
         */
        private static final class R1Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                if (Double.compare(p, 0.0) == 0) {
                    return 0d;
                } else {
                    return (length * p) + 0.5;
                }
            }

            @Override
            public final double estimate(final double[] values, final int[] pivotsHeap,
                                         double pos, final int length, final KthSelector selector) {
                // ceil(pos - 0.5) is ceil(n * p), so R-1 picks a single element with no
                // interpolation. With 4 values and p = 0.5 this is position 2, work[1].
                return super.estimate(values, pivotsHeap, Math.ceil(pos - 0.5), length, selector);
            }
        }

        /**
         * Private Class handling the R-2 computation of quantile.
         */
        private static final class R2Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                if (Double.compare(p, 1.0) == 0) {
                    return length;
                } else if (Double.compare(p, 0.0) == 0) {
                    return 0d;
                } else {
                    return (length * p) + 0.5;
                }
            }

            @Override
            public final double estimate(final double[] values, final int[] pivotsHeap,
                                         double pos, final int length, final KthSelector selector) {
                // Averages the elements at ceil(n * p) and ceil(n * p) + 1 when n * p is whole;
                // otherwise both are the same element. With 4 values and p = 0.5 this is the mean
                // of work[1] and work[2].
                final double low = super.estimate(values, pivotsHeap, Math.ceil(pos - 0.5), length, selector);
                final double high = super.estimate(values, pivotsHeap, Math.floor(pos + 0.5), length, selector);
                return (low + high) / 2;
            }
        }

        /**
         * Private Class handling the R-3 computation of quantile.
         */
        private static final class R3Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                if (Double.compare(p, 0.5 / length) <= 0) {
                    return 0d;
                } else {
                    // Math.rint rounds halves to even: with 4 values and p = 0.375, 1.5 becomes 2.
                    return Math.rint(length * p);
                }
            }
        }

        /**
         * Private Class handling the R-4 computation of quantile.
         */
        private static final class R4Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                // Below 1 / n the first element is used, and p = 1 maps to the last.
                if (Double.compare(p, 1.0 / length) < 0) {
                    return 0d;
                } else if (Double.compare(p, 1.0) == 0) {
                    return length;
                } else {
                    return length * p;
                }
            }
        }

        /**
         * Private Class handling the R-5 computation of quantile.
         */
        private static final class R5Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                final double low = 0.5 / length;
                final double high = (length - 0.5) / length;
                if (Double.compare(p, low) < 0) {
                    // Positions outside the interior range are clamped to the first or last
                    // element.
                    return 0d;
                } else if (Double.compare(p, high) >= 0) {
                    return length;
                } else {
                    return (length * p) + 0.5;
                }
            }
        }

        /**
         * Private Class handling the R-6 computation of quantile.
         */
        private static final class R6Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                final double low = 1.0 / (length + 1);
                final double high = (1.0 * length) / (length + 1);
                if (Double.compare(p, low) < 0) {
                    // Below 1 / (n + 1) or at or above n / (n + 1), the position is clamped to an
                    // end.
                    return 0;
                } else if (Double.compare(p, high) >= 0) {
                    return length;
                } else {
                    return (length + 1) * p;
                }
            }
        }

        /**
         * Private Class handling the R-7 computation of quantile.
         */
        private static final class R7Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                if (Double.compare(p, 0.0) == 0) {
                    return 0;
                } else if (Double.compare(p, 1.0) == 0) {
                    return length;
                } else {
                    // With 5 values and p = 0.5 the position is 3, the exact middle element. p = 0
                    // and p = 1 give the ends exactly.
                    return 1 + ((length - 1) * p);
                }
            }
        }

        /**
         * Private Class handling the R-8 computation of quantile.
         */
        private static final class R8Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                final double low = (2.0 / 3) / (length + (1.0 / 3));
                final double high = (length - (1.0 / 3)) / (length + (1.0 / 3));
                if (Double.compare(p, low) < 0) {
                    // Below the low bound or at or above the high bound, the position is clamped
                    // to an end.
                    return 0;
                } else if (Double.compare(p, high) >= 0) {
                    return length;
                } else {
                    return ((length + (1.0 / 3)) * p) + (1.0 / 3);
                }
            }
        }

        /**
         * Private Class handling the R-9 computation of quantile.
         */
        private static final class R9Function extends AbstractEstimationFunction {

            @Override
            public final double index(final double p, final int length) {
                final double low = (5.0 / 8) / (length + (1.0 / 4));
                final double high = (length - (3.0 / 8)) / (length + (1.0 / 4));
                if (Double.compare(p, low) < 0) {
                    // Below the low bound or at or above the high bound, the position is clamped
                    // to an end.
                    return 0;
                } else if (Double.compare(p, high) >= 0) {
                    return length;
                } else {
                    return ((length + (1.0 / 4)) * p) + (3.0 / 8);
                }
            }
        }
    }

    /**
     * Interface that computes the position in the sorted array
     * of the desired quantile.
     */
    public interface EstimationFunction {

        /**
         * Computes the position in the sorted array of the desired quantile.
         *
         * @param p the desired quantile
         * @param length the length of the array
         * @return position
         */
        double index(double p, int length);

        /**
         * Estimates the quantile based on the specified kth search and estimation
         * function.
         *
         * @param values sampled data in a working array
         * @param pivotsHeap array of pivots (i.e. indices already sorted in the array)
         * @param pos desired position, as computed by {@link #index(double, int)}
         * @param length length of data array
         * @param selector kth select algorithm
         * @return estimated quantile
         */
        double estimate(double[] values, int[] pivotsHeap,
                        double pos, int length, KthSelector selector);
    }

    /**
     * Abstract class for Estimation types (provides a default implementation for
     * estimate(...)
     */
    public static abstract class AbstractEstimationFunction implements EstimationFunction {

        @Override
        public double estimate(final double[] values, final int[] pivotsHeap,
                               final double pos, final int length, final KthSelector selector) {
            final double fpos = Math.floor(pos);
            final int intPos = (int) fpos;
            // pos is 1-based. The result interpolates between the elements at 1-based positions
            // floor(pos) and floor(pos) + 1, that is indices intPos - 1 and intPos. For R-7 with 4
            // values and p = 0.25, pos is 1.75, giving work[0] + 0.75 * (work[1] - work[0]).
            final double dif = pos - fpos;
            // Positions before the first or at or past the last element are clamped to that end,
            // so no index goes out of range.
            if (pos < 1) {
                return selector.select(values, pivotsHeap, 0);
            }
            if (pos >= length) {
                return selector.select(values, pivotsHeap, length - 1);
            }
            final double lower = selector.select(values, pivotsHeap, intPos - 1);
            final double upper = selector.select(values, pivotsHeap, intPos);
            return lower + (dif * (upper - lower));
        }
    }
}
