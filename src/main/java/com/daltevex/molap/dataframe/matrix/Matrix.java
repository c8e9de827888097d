package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

/**
 * Doubles by row and column, read by addresses or by keys.
 */
public interface Matrix<R, C> {

    boolean isAvailable(int row, int column);

    boolean isAvailable(R row, C column);

    double getDouble(int row, int column);

    double getDouble(R row, C column);

    UniqueIndex<R> getRowIndex();

    UniqueIndex<C> getColumnIndex();
}
