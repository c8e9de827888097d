/*
 * Declares a mutable data frame whose rows are objects kept in order. Rows can be inserted at a
 * position or beside an anchor row, replaced or removed, and selected through query objects that
 * test one row at a time.
 */
package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.molap.dataframe.MutableDataFrame;

import java.util.List;

/**
 * Mutable data frame organized by rows, with support for simple queries over its rows.
 */
public interface RowMajorDataFrame<R, C, V> extends MutableDataFrame<R, C, V> {

    /**
     * Reads one typed value out of a row object.
     */
    public static interface Column<R, V> {
        public Class getType();
        public V getValue(R object);
    }

    public void addRow(R row);
    public void replaceRow(R oldRow, R newRow);

    public void addRow(int index, R row);

    public void addBeforeRow(R anchor, R row);

    public void addAfterRow(R anchor, R row);

    public void remove(R row);

    public List<R> retrieve(Query<R, C, V> query);

    public QueryBuilder<R, C, V> getQueryBuilder();

    /**
     * Fluent query builders
     */
    public interface Query<R, C, V> {
        /**
         * True when the given row satisfies this query; the methods below build further queries
         * from it.
         */
        public boolean matches(R row);

        public Query<R, C, V> equal(C column, V value);
        public Query<R, C, V> smallerThan(C column, V value);
        public Query<R, C, V> smallerThanOrEqualTo(C column, V value);
        public Query<R, C, V> greaterThan(C column, V value);
        public Query<R, C, V> greaterThanOrEqualTo(C column, V value);
        public Query<R, C, V> and(Query<R, C, V> queryStatement);
        public Query<R, C, V> or(Query<R, C, V> queryStatement);
    }

    /**
     * Entry point for building queries; only it offers overlap, and its and/or take both operands
     * explicitly.
     */
    public static interface QueryBuilder<R, C, V> {
        public Query<R, C, V> equal(C column, V value);
        public Query<R, C, V> smallerThan(C column, V value);
        public Query<R, C, V> smallerThanOrEqualTo(C column, V value);
        public Query<R, C, V> greaterThan(C column, V value);
        public Query<R, C, V> greaterThanOrEqualTo(C column, V value);
        public Query<R, C, V> overlap(C column1, C column2, V value1, V value2);
        public Query<R, C, V> and(Query<R, C, V> queryStatement1, Query<R, C, V> queryStatement2);
        public Query<R, C, V> or(Query<R, C, V> queryStatement1, Query<R, C, V> queryStatement2);
    }
}
