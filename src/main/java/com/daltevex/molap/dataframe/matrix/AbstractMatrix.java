package com.daltevex.molap.dataframe.matrix;

/**
 * Each form answers through the other by the indexes, so a subclass overrides either the address
 * forms or the key forms.
 */
public abstract class AbstractMatrix<R, C> implements Matrix<R, C> {

    public boolean isAvailable(int row, int column) {
        return isAvailable(getRowIndex().getKey(row), getColumnIndex().getKey(column));
    }

    public boolean isAvailable(R row, C column) {
        return isAvailable(getRowIndex().getAddress(row), getColumnIndex().getAddress(column));
    }

    public double getDouble(int row, int column) {
        return getDouble(getRowIndex().getKey(row), getColumnIndex().getKey(column));
    }

    public double getDouble(R row, C column) {
        return getDouble(getRowIndex().getAddress(row), getColumnIndex().getAddress(column));
    }
}
