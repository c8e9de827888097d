/*
 * Gives every frame its listener list and builds its derived frames on top of getRowIndex,
 * getColumnIndex and getValueAt. Cuboids and re-indexed or re-mapped views all read this frame
 * through these methods. Each view builds its indexes through a recipe whose methods read this
 * frame when called.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.CentroidAggregation;
import com.daltevex.molap.aggregates.aggregation.SumAggregation;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Listeners, iteration over the indexes and the views that every data frame offers.
 */
public abstract class AbstractDataFrame<R, C, V> implements DataFrame<R, C, V> {
    /**
     * Copy-on-write, so a listener may remove itself while notifyDataFrameChanged is iterating.
     */
    private final List<DataFrameListener<R, C>> listeners = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();

    public void addDataFrameListener(DataFrameListener<R, C> listener) {
        listeners.add(listener);
    }

    public void removeDataFrameListener(DataFrameListener<R, C> listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added, each with the same event.
     */
    protected void notifyDataFrameChanged(DataFrameEvent event) {
        for (DataFrameListener<R, C> listener : listeners) {
            listener.dataFrameChanged(event);
        }
    }

    /**
     * The row index is itself the iterable, so iteration follows whatever index getRowIndex
     * returns at that moment.
     */
    public Iterable<R> rows() {
        return getRowIndex();
    }

    public Iterable<C> columns() {
        return getColumnIndex();
    }

    /**
     * Defaults to String.valueOf, so a null column is named "null".
     */
    public String getColumnName(C column) {
        return String.valueOf(column);
    }

    public int getRowAddress(R row) {
        return getRowIndex().getAddress(row);
    }

    /**
     * The first column whose name is the given one, or null.
     */
    protected C findColumn(String name) {
        // Linear scan over the columns; with duplicate names, the first one wins.
        for (C column : columns()) {
            if (name.equals(getColumnName(column))) {
                return column;
            }
        }
        return null;
    }

    /**
     * Takes a column key, whereas getCentroid takes a name through findColumn, which gives null
     * when no column matches.
     */
    public SumAggregation getSum(C column) {
        return new SumAggregation(new ColumnSeries<R, C, V>(this, column));
    }

    public CentroidAggregation getCentroid(String column) {
        return new CentroidAggregation(new ColumnSeries<R, C, V>(this, findColumn(column)));
    }

    public Cuboid aggregate(boolean dimensionColumns, Aggregation[] aggregations) {
        return new Cuboid<R, C>(this, dimensionColumns, aggregations);
    }

    public Cuboid drillDown(C column) {
        // The base cuboid has no aggregations, so the drilled cuboid has only the dimension
        // column.
        return aggregate(true, new Aggregation[0]).drillDown(column);
    }

    public DataFrame reindexRowsUsingColumn(String column) {
        return reindexRowsUsingColumnDefault(true, column);
    }

    public DataFrame reindexRowsUsingColumnDefault(final boolean copy, String column) {
        // The column is looked up once, when the view is created; the row keys are built later,
        // when the view first needs them.
        final C key = findColumn(column);
        return new ReIndexedDataFrame<Object, C, V, R, C>(this, new ReIndexRecipe<Object, C>() {
            public final UniqueIndex<Object> buildRowIndex() {
                final List<Object> keys = new ArrayList<Object>();
                for (R row : rows()) {
                    // The n-th row's value becomes the view's n-th row key.
                    keys.add(getValueAt(row, key));
                }
                return new DefaultUniqueIndex<Object>(keys, copy);
            }

            public final UniqueIndex<C> buildColumnIndex() {
                // The column keys stay those of this frame.
                return getColumnIndex();
            }
        });
    }

    public DataFrame<R, C, V> removeColumns(final C[] columns) {
        return new ReMappedDataFrame<R, C, V>(this, new ReMappedRecipe<R, C>() {
            public final UniqueIndex<R> buildRowIndex() {
                return getRowIndex();
            }

            public final UniqueIndex<C> buildColumnIndex() {
                // Keeps the current column order. removeAll drops every occurrence of a listed
                // column and ignores listed columns this frame lacks.
                final List<C> kept = new ArrayList<C>();
                for (C column : columns()) {
                    kept.add(column);
                }
                kept.removeAll(Arrays.asList(columns));
                return new DefaultUniqueIndex<C>(kept);
            }
        });
    }

    /**
     * Rows whose values compare equal keep their order; null values come first in ascending order.
     */
    public DataFrame<R, C, V> orderRows(final SingleSortKey<R, C> sortKey) {
        return new ReMappedDataFrame<R, C, V>(this, new ReMappedRecipe<R, C>() {
            public final UniqueIndex<R> buildRowIndex() {
                final List<R> sorted = new ArrayList<R>();
                for (R row : rows()) {
                    sorted.add(row);
                }
                // Values are cast to Comparable; nullsFirst puts null first when ascending. After
                // reversed(), null goes last: 3, null, 1 sorts to null, 1, 3 ascending and to 3,
                // 1, null descending. List.sort is stable, so equal values keep their order.
                Comparator<R> comparator = Comparator.comparing(row -> (Comparable) getValueAt(row, sortKey.getColumn()),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                if (sortKey.getOrder() == SortOrder.DESCENDING) {
                    comparator = comparator.reversed();
                }
                sorted.sort(comparator);
                return new DefaultUniqueIndex<R>(sorted);
            }

            public final UniqueIndex<C> buildColumnIndex() {
                return getColumnIndex();
            }
        });
    }
}
