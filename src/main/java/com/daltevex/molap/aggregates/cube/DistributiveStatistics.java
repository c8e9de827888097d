package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;

/**
 * The figures of Statistics that can be summed up row by row, without keeping the values. Null,
 * non-numeric, infinite and NaN entries only raise the count of missing values. Without values the
 * sums are 0 and the minimum and maximum null.
 */
public class DistributiveStatistics<T extends Number> implements Statistics {
    private T minimum;
    private T maximum;
    private double sum;
    private double sumOfSquares;
    private long count;
    private long countOfMissing;

    /**
     * Chooses the rows that enter the statistics.
     */
    public interface RowFilter {
        boolean accept(Object row);
    }

    /**
     * Over the whole series.
     */
    public DistributiveStatistics(Series series) {
        this(series.keys(), series, null);
    }

    /**
     * Over the given rows of the series that the filter accepts; a null filter accepts all.
     */
    public DistributiveStatistics(Iterable rows, Series series, RowFilter filter) {
        for (Object row : rows) {
            if (filter != null && !filter.accept(row)) {
                continue;
            }
            final Object value = series.get(row);
            if (value instanceof Number && Double.isFinite(((Number) value).doubleValue())) {
                final T number = (T) value;
                final double d = number.doubleValue();
                if (count == 0 || d < minimum.doubleValue()) {
                    minimum = number;
                }
                if (count == 0 || d > maximum.doubleValue()) {
                    maximum = number;
                }
                sum += d;
                sumOfSquares += d * d;
                count++;
            } else {
                countOfMissing++;
            }
        }
    }

    @Override
    public Double getUncorrectedSumOfSquares() {
        return sumOfSquares;
    }

    @Override
    public T getMinimum() {
        return minimum;
    }

    @Override
    public T getMaximum() {
        return maximum;
    }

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

    /**
     * Population standard deviation, dividing by n as UnivariateStatistics does; null without
     * values.
     */
    public Double getStandardDeviation() {
        if (count > 0) {
            final double mean = sum / count;
            return Math.sqrt(sumOfSquares / count - mean * mean);
        }
        return null;
    }
}
