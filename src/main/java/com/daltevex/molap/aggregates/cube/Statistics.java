package com.daltevex.molap.aggregates.cube;

/**
 * Summary figures of the finite numbers in a series; any other value counts as missing.
 */
public interface Statistics {

    Double getUncorrectedSumOfSquares();

    Number getMinimum();

    Number getMaximum();

    long getCount();

    long getCountOfMissing();

    Double getSum();
}
