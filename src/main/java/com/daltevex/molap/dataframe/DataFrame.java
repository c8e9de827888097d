package com.daltevex.molap.dataframe;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * Cells keyed by a row and a column. The methods that give frames give views: they read this frame
 * and follow its changes.
 */
public interface DataFrame<R, C, V> {

    UniqueIndex<R> getRowIndex();

    UniqueIndex<C> getColumnIndex();

    Iterable<R> rows();

    Iterable<C> columns();

    Class getRowClass(R row);

    Class getColumnClass(C column);

    String getColumnName(C column);

    V getValueAt(R row, C column);

    Series<C, ?> getRow(R row);

    DataFrame join(Series series, C[] columns);

    /**
     * The cuboid of all rows, with one column per aggregation; with dimensionColumns, the columns
     * of its dimensions come first.
     */
    Cuboid aggregate(boolean dimensionColumns, Aggregation[] aggregations);

    /**
     * Groups the rows by the values of the column.
     */
    Cuboid drillDown(C column);

    /**
     * This frame with the values of the column named so as its row keys.
     */
    DataFrame reindexRowsUsingColumn(String column);

    /**
     * As reindexRowsUsingColumn, with the row keys in a DefaultUniqueIndex that copies them or not.
     */
    DataFrame reindexRowsUsingColumnDefault(boolean copy, String column);

    DataFrame<R, C, V> removeColumns(C[] columns);

    DataFrame<R, C, V> orderRows(SingleSortKey<R, C> sortKey);

    void addDataFrameListener(DataFrameListener<R, C> listener);

    void removeDataFrameListener(DataFrameListener<R, C> listener);
}
