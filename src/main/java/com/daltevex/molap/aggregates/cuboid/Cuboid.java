/*
 * Builds the groups lazily in getRowIndex by reading every source row's dimension values.
 * getValueAt answers dimension columns from the group's values and every other column through the
 * named aggregation's compute. Aggregations call back into getAggregate,
 * getDistributiveStatistics, getDistinct or getUnivariateStatistics over the group's rows. The
 * cache filled by getAggregate and the row index are the state a source change clears. The column
 * index is kept, since it depends only on the dimensions and aggregations.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.aggregation.AggregateSeriesFunction;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.molap.table.ColumnsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows of a data frame grouped by the values of its dimension columns, as a data frame: a row
 * per group, in the order of their first rows, and a column per aggregation, named by its name and
 * computed for each group. With dimensionColumns, the dimension columns come first and hold the
 * group's values. Without dimensions, one group holds all rows. A change of the frame drops the
 * groups and the results, and is passed on as a change of structure.
 */
public class Cuboid<R, C> extends AbstractDataFrame<Group<R>, Object, Object> {
    private final DataFrame<R, C, ?> dataFrame;
    private final boolean dimensionColumns;
    private final Aggregation[] aggregations;
    private final List<C> dimensions;
    /**
     * Keyed by getName(); when two aggregations share a name, the later one is stored, and both
     * columns read it.
     */
    private final Map<Object, Aggregation> aggregationsByName = new HashMap<Object, Aggregation>();
    /**
     * Keyed by a ColumnsValue of group and function; filled by getAggregate and cleared together
     * with rowIndex.
     */
    private final Map<ColumnsValue, Object> aggregates = new HashMap<ColumnsValue, Object>();
    private UniqueIndex<Group<R>> rowIndex;
    private UniqueIndex<Object> columnIndex;

    /**
     * Drops the groups and cached results, but not columnIndex, which does not depend on source
     * rows. The null rows and columns of the event stand for all of them.
     */
    private final DataFrameListener<R, C> originalListener = new DataFrameListener<R, C>() {
        public final void dataFrameChanged(DataFrameEvent<R, C> event) {
            rowIndex = null;
            aggregates.clear();
            notifyDataFrameChanged(new DataFrameEvent<Group<R>, Object>(null, null, true));
        }
    };

    public Cuboid(DataFrame<R, C, ?> dataFrame, boolean dimensionColumns, Aggregation[] aggregations) {
        this(dataFrame, dimensionColumns, aggregations, new ArrayList<C>());
    }

    /**
     * Keeps the given list rather than copying it; drillDown passes a fresh list, so parent and
     * child never share one. Every cuboid, including the intermediate one that aggregate returns,
     * registers itself on the source and does not remove itself here.
     */
    private Cuboid(DataFrame<R, C, ?> dataFrame, boolean dimensionColumns, Aggregation[] aggregations, List<C> dimensions) {
        this.dataFrame = dataFrame;
        this.dimensionColumns = dimensionColumns;
        this.aggregations = aggregations;
        this.dimensions = dimensions;
        for (Aggregation aggregation : aggregations) {
            aggregationsByName.put(aggregation.getName(), aggregation);
        }
        dataFrame.addDataFrameListener(originalListener);
    }

    /**
     * This cuboid with the column as one more dimension.
     */
    @Override
    public Cuboid<R, C> drillDown(Object column) {
        // Copied so the parent keeps its own dimensions; aggregate(...).drillDown("region") yields
        // dimensions [region].
        final List<C> dimensions = new ArrayList<C>(this.dimensions);
        dimensions.add((C) column);
        return new Cuboid<R, C>(dataFrame, dimensionColumns, aggregations, dimensions);
    }

    public UniqueIndex<Group<R>> getRowIndex() {
        if (rowIndex == null) {
            // LinkedHashMap keeps groups in order of their first row, for example North, South,
            // East in the sales example.
            final Map<ColumnsValue, Group<R>> groups = new LinkedHashMap<ColumnsValue, Group<R>>();
            for (R row : dataFrame.rows()) {
                final Object[] values = new Object[dimensions.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = dataFrame.getValueAt(row, dimensions.get(i));
                }
                // The first row of a group supplies the values array that the group keeps; later
                // rows with equal values only add themselves to its rows.
                groups.computeIfAbsent(new ColumnsValue(values), key -> new Group<R>(values)).getRows().add(row);
            }
            // With no dimensions and no source rows, one empty group still exists, so the
            // aggregates over nothing show as one row. With dimensions, an empty source gives no
            // groups.
            if (dimensions.isEmpty() && groups.isEmpty()) {
                groups.put(new ColumnsValue(), new Group<R>(new Object[0]));
            }
            rowIndex = new DefaultUniqueIndex<Group<R>>(new ArrayList<Group<R>>(groups.values()));
        }
        return rowIndex;
    }

    public UniqueIndex<Object> getColumnIndex() {
        if (columnIndex == null) {
            final List<Object> columns = new ArrayList<Object>();
            // Dimension columns come before the aggregation columns.
            if (dimensionColumns) {
                columns.addAll(dimensions);
            }
            for (Aggregation aggregation : aggregations) {
                columns.add(aggregation.getName());
            }
            columnIndex = new DefaultUniqueIndex<Object>(columns);
        }
        return columnIndex;
    }

    public Class getRowClass(Group<R> row) {
        return Group.class;
    }

    public Class getColumnClass(Object column) {
        if (dimensions.contains(column)) {
            return dataFrame.getColumnClass((C) column);
        }
        return aggregationsByName.get(column).getType();
    }

    public Object getValueAt(Group<R> group, Object column) {
        // The dimension lookup runs first, so a dimension equal to an aggregation's name shadows
        // that aggregation.
        final int dimension = dimensions.indexOf(column);
        if (dimension >= 0) {
            return group.getValues()[dimension];
        }
        // Runs on every call; any reuse happens only if the aggregation goes through getAggregate.
        return aggregationsByName.get(column).compute(this, group);
    }

    public DistributiveStatistics getDistributiveStatistics(Group group, Series series, DistributiveStatistics.RowFilter filter) {
        return new DistributiveStatistics(group.getRows(), series, filter);
    }

    /**
     * The values of the series over the group's rows, null included.
     */
    public Set getDistinct(Group group, Series series) {
        // LinkedHashSet keeps first-seen order and holds a null value once.
        final Set distinct = new LinkedHashSet();
        for (Object row : group.getRows()) {
            distinct.add(series.get(row));
        }
        return distinct;
    }

    public UnivariateStatistics getUnivariateStatistics(Group group, Series series) {
        return new UnivariateStatistics(group.getRows(), series);
    }

    /**
     * Computed once for each group and function; equal functions share the result.
     */
    public Object getAggregate(Group group, AggregateSeriesFunction function) {
        // Equal group and equal function give the same key, so two columns built on equal
        // functions compute once. containsKey, not a null check, decides, so a null result is
        // cached as well.
        final ColumnsValue key = new ColumnsValue(group, function);
        if (!aggregates.containsKey(key)) {
            aggregates.put(key, function.aggregate(this, group.getRows()));
        }
        return aggregates.get(key);
    }

    public Series<Object, ?> getRow(Group<R> row) {
        return null;
    }

    public DataFrame join(Series series, Object[] columns) {
        return null;
    }
}
