/*
 * Keeps a data frame's rows as an ordered list, with a column index fixed at construction and a
 * row index built only when asked for. Every insert, replace or removal edits the list and drops
 * the cached row index, so the next getRowIndex call rebuilds it from the current order. Each of
 * them also fires a DataFrameEvent naming the affected rows with no column set. Queries are trees
 * of matcher objects built by the query builder or by chaining and/or on a query. retrieve scans
 * every row and keeps those whose matches returns true, reading cells through getValueAt, which
 * this class does not define.
 */
package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.common.collection.Iterables;
import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Row-based implementation of a DataFrame. Provides a straight forward implementation for QueryBuilding but no index
 * for the querying.
 */
public abstract class AbstractRowMajorDataFrame<R, C, V> extends AbstractMutableDataFrame<R, C, V> implements RowMajorDataFrame<R, C, V> {
    // column index and lazily built row index
    protected UniqueIndex<C> columnIndex;
    /**
     * Null until getRowIndex needs it, and reset to null by each mutator so a read after a change
     * sees the current order.
     */
    private DefaultUniqueIndex rowIndex;

    // query builder
    private DefaultQueryBuilder queryBuilder = new DefaultQueryBuilder();

    // the actual entity store of the dataframe. Each row is represented by a row object
    private List<R> rows = new ArrayList<R>();

    public AbstractRowMajorDataFrame(final C... columns) {
        // Column keys are fixed here; nothing in this class reassigns the index afterwards.
        columnIndex = new DefaultUniqueIndex<C>(columns);
    }

    /**
     * Return the row class to indicate what the row content is. Useful to check the property of a row
     * @param row the row object
     */
    public Class getRowClass(R row) {
        // The default tells nothing about rows; subclasses with typed rows can override it.
        return Object.class;
    }

    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            // Built over the live list; replaceRow below uses the addresses it hands out as list
            // positions.
            rowIndex = new DefaultUniqueIndex<R>(rows, true);
        }
        return rowIndex;
    }

    public UniqueIndex<C> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public void addRow(R object) {
        // Duplicate rows are refused only when assertions are enabled; the positional inserts
        // below make no such check.
        assert !rows.contains(object);
        rows.add(object);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(object), null, false));
    }

    public void replaceRow(R oldRow, R newRow) {
        // The index address of oldRow serves as its list position, so the new row takes exactly
        // that slot; the event carries both rows.
        rows.set(getRowIndex().getAddress(oldRow), newRow);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Iterables.forArray(oldRow, newRow), null, false));
    }

    @Override
    public void addRow(int index, R object) {
        // The index must lie within 0..size, as for List.add.
        rows.add(index, object);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(object), null, false));
    }

    /**
     * Add the new object before another object
     * @param anchor the object to anchor the insertion
     * @param object The object to insert before the anchor object
     */
    public void addBeforeRow(R anchor, R object) {
        // Inserting at the anchor's position shifts the anchor down: with [a, b, c],
        // addBeforeRow(b, x) gives [a, x, b, c].
        rows.add(getRowAddress(anchor), object);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(object), null, false));
    }

    public void addAfterRow(R anchor, R object) {
        // One past the anchor: addAfterRow(b, x) on [a, b, c] gives [a, b, x, c], and for the last
        // row it appends.
        rows.add(getRowAddress(anchor)+1, object);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(object), null, false));
    }

    public void remove(R object) {
        // Removes by the position from getRowAddress, then reports the removed row.
        rows.remove(getRowAddress(object));
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(object), null, false));
    }

    public List<R> retrieve(Query<R, C, V> query) {
        // Linear scan in row order with no index; an empty list comes back when nothing matches.
        java.util.List<R> selectedObjects = new ArrayList<R>();
        for (R object:rows()) {
            if (query.matches(object)) {
                selectedObjects.add(object);
            }
        }
        return selectedObjects;
    }

    public QueryBuilder<R, C, V> getQueryBuilder() {
        return queryBuilder;
    }

    public DataFrame join(Series column, C[] columns) {
        return null;
    }

    @Override
    public Series<C, ?> getRow(R r) {
        return null;
    }

    /**
     * Chaining base for queries. equal and the comparison methods return a new query that stands
     * alone and does not include this one, while and/or combine this query with the argument.
     */
    public abstract class AbstractQuery implements Query<R, C, V>{
        public Query<R, C, V> equal(C column, V value) {
            return new Equal(column, value);
        }

        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }

        public Query<R, C, V> and(Query<R, C, V> queryStatement) {
            return new And(this, queryStatement);
        }

        public Query<R, C, V> or(Query<R, C, V> queryStatement) {
            return new Or(this, queryStatement);
        }
    }
    /**
     * Builds the requested query but don't make it run
     */
    public class DefaultQueryBuilder implements QueryBuilder<R,C,V>{

        /**
         * Private, so instances are created only inside this class, as in the queryBuilder field.
         */
        private DefaultQueryBuilder() {
        }

        public Query<R, C, V> equal(C column, V value) {
            return new Equal(column, value);
        }

        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }

        public Query<R, C, V> overlap(C column1, C column2, V value1, V value2) {
            return new Overlap(column1, column2, value1, value2);
        }

        public Query<R, C, V> and(Query<R, C, V> queryStatement1, Query<R, C, V> queryStatement2) {
            // Delegates to the first query, so with an AbstractQuery the result is an And of the
            // two in that order; or below works the same way.
            return queryStatement1.and(queryStatement2);
        }

        public Query<R, C, V> or(Query<R, C, V> queryStatement1, Query<R, C, V> queryStatement2) {
            return queryStatement1.or(queryStatement2);
        }
    }

    public class Equal extends AbstractQuery {
        private final C column;
        private final V value;

        public Equal(C column, V value) {
            this.column = column;
            this.value = value;
        }

        public boolean matches(R object) {
            // A null query value matches only null cells. Otherwise equals is called on the query
            // value, so a null cell never matches a non-null value.
            if (value == null) {
                return (getValueAt(object, column) == null);
            }
            return value.equals(getValueAt(object, column));
        }
    }

    public class Overlap extends AbstractQuery {
        private final C start;
        private final C end;
        private final V startValue;
        private final V endValue;

        public Overlap(C column1, C column2, V value1, V value2) {
            start = column1;
            end = column2;
            startValue = value1;
            endValue = value2;
        }

        public boolean matches(R object) {
            // Both query bounds must be non-null Comparables, otherwise no row matches.
            if (startValue != null && startValue instanceof Comparable && endValue != null && endValue instanceof Comparable) {
                if (startValue instanceof Date && endValue instanceof Date) {
                    Date rowStart = (Date) getValueAt(object, start);
                    Date rowEnd = (Date) getValueAt(object, end);
                    Date queryStart = (Date) startValue;
                    Date queryEnd = (Date) endValue;
                    // Strict comparisons make the intervals half-open, so touching intervals do
                    // not overlap. Row 1..5 against query 5..9 gives 1 < 9 but not 5 < 5, so
                    // false, while row 1..6 matches.
                    return rowStart.before(queryEnd) && queryStart.before(rowEnd);
                } else {
                    // Same test through compareTo for other Comparable bounds. The row's start and
                    // end cells are cast to Comparable and compared with the query bounds.
                    Comparable rowStart = (Comparable) getValueAt(object, start);
                    Comparable rowEnd = (Comparable) getValueAt(object, end);
                    Comparable queryStart = (Comparable) startValue;
                    Comparable queryEnd = (Comparable) endValue;
                    return rowStart.compareTo(queryEnd) < 0 && queryStart.compareTo(rowEnd) < 0;
                }
            }
            return false;
        }
    }

    public class SmallerThan extends AbstractQuery {
        private final C column;
        private final V value;
        private final boolean valueInclusive;

        public SmallerThan(C column, V value, boolean valueInclusive) {
            this.column = column;
            this.value = value;
            this.valueInclusive = valueInclusive;
        }

        public boolean matches(R object) {
            // A null or non-Comparable query value never matches. The sign comes from comparing
            // the query value with the cell value, so a cell below the value gives a positive one.
            if (value != null && value instanceof Comparable) {
                int compare = ((Comparable)value).compareTo(getValueAt(object, column));
                // Example: query value 10 against cell 7 compares positive, so the row matches; a
                // cell of 10 gives 0 and matches only when inclusive.
                if (valueInclusive) {
                    return compare >= 0;
                }
                return compare > 0;
            }
            return false;
        }
    }

    public class GreaterThan extends AbstractQuery {
        private final C column;
        private final V value;
        private final boolean valueInclusive;

        public GreaterThan(C column, V value, boolean valueInclusive) {
            this.column = column;
            this.value = value;
            this.valueInclusive = valueInclusive;
        }

        public boolean matches(R object) {
            // A null or non-Comparable query value never matches. The sign comes from comparing
            // the query value with the cell value, so a cell above the value gives a negative one.
            if (value != null && value instanceof Comparable) {
                int compare = ((Comparable)value).compareTo(getValueAt(object, column));
                // Example: query value 10 against cell 12 compares negative, so the row matches; a
                // cell of 10 matches only when inclusive.
                if (valueInclusive) {
                    return compare <= 0;
                }
                return compare < 0;
            }
            return false;
        }
    }

    public class And extends AbstractQuery {
        private final Query<R, C, V>[] queries;

        public And(Query<R, C, V>... queries) {
            this.queries = queries;
        }

        /**
         * Stops at the first query that fails; with no queries it matches every row.
         */
        public boolean matches(R object) {
            for (Query<R, C, V> query:queries) {
                if (!query.matches(object)) {
                    return false;
                }
            }
            return true;
        }
    }

    public class Or extends AbstractQuery {
        private final Query<R, C, V>[] queries;

        public Or(Query<R, C, V>... queries) {
            this.queries = queries;
        }

        /**
         * Stops at the first query that matches; with no queries it matches nothing.
         */
        public boolean matches(R object) {
            for (Query<R, C, V> query:queries) {
                if (query.matches(object)) {
                    return true;
                }
            }
            return false;
        }
    }
}
