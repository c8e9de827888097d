/*
 * Receives each change a data frame reports through notifyDataFrameChanged.
 */
package com.daltevex.molap.dataframe;

public interface DataFrameListener<R, C> {
    void dataFrameChanged(DataFrameEvent<R, C> event);
}
