/*
 * A data frame to which rows can be appended or inserted at a position.
 */
package com.daltevex.molap.dataframe;

public interface MutableDataFrame<R, C, V> extends DataFrame<R, C, V> {

    void addRow(R row);

    void addRow(int index, R row);
}
