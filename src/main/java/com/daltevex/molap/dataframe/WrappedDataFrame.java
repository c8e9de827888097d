/*
 * Presents a chosen, ordered set of columns over another data frame while sharing that frame's
 * rows. Callers register three kinds of column: columns taken straight from the original frame,
 * renamed ones, and derived ones computed per row. Each registration appends the key to columnKeys
 * and the column to columnsByKey, then calls invalidate and scheduleUpdate once for the batch. The
 * recipe set in the constructor reuses the original row index and builds the column index from
 * columnKeys, so that list's order is the visible column order. Cell reads, names and types go to
 * the Column held under each key, and change events from derived columns are passed on as data
 * frame events.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WrappedDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {
    /**
     * Visible column order, read by the recipe's column index. Each mutator below updates it
     * together with columnsByKey so that a key listed here can be resolved there.
     */
    private List<C> columnKeys = new ArrayList();
    /**
     * Maps each visible key to the Column that supplies its name, type and values. A key absent
     * here reads as an empty name, Object type and null value.
     */
    private Map<C, Column<R,C,V>> columnsByKey = new LinkedHashMap<C, Column<R,C,V>>();

    /**
     * Registered only on columns added through addDerivedColumn or modifyColumn. It turns a column
     * change into a data frame event naming the affected rows and that single column.
     */
    private final ColumnListener<R, C, V> columnListener = new ColumnListener<R, C, V>() {
        @Override
        public final void columnChanged(ColumnEvent<R, C, V> columnEvent) {
            notifyDataFrameChanged(new DataFrameEvent<R, C>(columnEvent.getAffectedRows(), Collections.singleton(columnEvent.getAffectedColumn()), false));
        }
    };

    public WrappedDataFrame(final DataFrame<R, C, V> dataFrame) {
        // The recipe must reach this instance to read columnKeys, and Java allows no reference to
        // this in the arguments of a super call. So null is passed here and the recipe is set on
        // the next line.
        super(dataFrame, null);
        setRecipe(new ReMappedRecipe<R, C>() {
            public final UniqueIndex<R> buildRowIndex() {
                // Rows come from the original frame's own index object, so this wrapper keeps no
                // row list of its own.
                return dataFrame.getRowIndex();
            }

            public final UniqueIndex<C> buildColumnIndex() {
                // Reads columnKeys at the moment it is called, so the index order follows that
                // list as it then stands.
                return new DefaultUniqueIndex<C>(columnKeys, false);
            }
        });
    }

    @Override
    public String getColumnName(C columnKey) {
        // Unknown keys give an empty name rather than failing, in line with getColumnClass and
        // getValueAt below.
        Column<R, C, V> column = columnsByKey.get(columnKey);
        if (column != null) {
            return column.getColumnName();
        } else {
            return "";
        }
    }

    @Override
    public Class getColumnClass(C columnKey) {
        Column<R, C, V> column = columnsByKey.get(columnKey);
        if (column != null) {
            // The column may work out its type from this frame, so the wrapper passes itself in.
            return column.getType(this);
        } else {
            return Object.class;
        }
    }


    @Override
    public V getValueAt(R row, C column) {
        Column<R, C, V> c = columnsByKey.get(column);
        if (c != null) {
            // The column reads the value itself; internal columns go to the original frame with
            // their source key, which may differ from the visible key.
            return c.getValue(this, row);
        }
        return null;
    }

    public void addOriginalColumns() {
        // Copies every column of the original frame, in that frame's order, under the same key. A
        // second call trips the duplicate assertion when assertions are enabled.
        for (C columnKey : dataFrame.columns()) {
            // Both checks are assertions and run only with assertions enabled.
            assert getOriginalDataFrame().getColumnIndex().contains(columnKey) : "Column " + columnKey + " doesn't exists";
            assert !columnsByKey.containsKey(columnKey) : "Column " + columnKey + " already exists";

            columnKeys.add(columnKey);
            columnsByKey.put(columnKey, new InternalDataFrameColumn(columnKey));
        }

        // Called once after the whole batch, after both structures hold the new keys.
        invalidate();
        scheduleUpdate();
    }

    /**
     * Varargs lets one call add several original columns with a single invalidate. The parameter
     * shadows the field, hence this.columnKeys in the loop.
     */
    public void addOriginalColumn(C... columnKeys) {
        for (C columnKey : columnKeys) {
            assert getOriginalDataFrame().getColumnIndex().contains(columnKey) : "Column " + columnKey + " doesn't exists";
            assert !columnsByKey.containsKey(columnKey) : "Column " + columnKey + " already exists";

            this.columnKeys.add(columnKey);
            columnsByKey.put(columnKey, new InternalDataFrameColumn(columnKey));
        }
        invalidate();
        scheduleUpdate();
    }

    public void addRenamedColumn(C originalColumnKey, C newColumnKey) {
        addRenamedColumn(originalColumnKey, newColumnKey, true);
    }

    /**
     * The new key reads its values and type from originalColumnKey, e.g. a renamed column "price"
     * shows the cells of original column "px". With checkIfAlreadyExists false, the assertion that
     * the source column exists is skipped, but the new key must still be unused.
     */
    public void addRenamedColumn(C originalColumnKey, C newColumnKey, boolean checkIfAlreadyExists) {
        assert !checkIfAlreadyExists || getOriginalDataFrame().getColumnIndex().contains(originalColumnKey) : "Column " + originalColumnKey + " doesn't exists";
        assert !columnsByKey.containsKey(newColumnKey) : "Column " + newColumnKey + " already exists";

        columnKeys.add(newColumnKey);
        columnsByKey.put(newColumnKey, new InternalDataFrameColumn(newColumnKey, originalColumnKey));

        invalidate();
        scheduleUpdate();
    }

    /**
     * Each derived column is stored under its own getKey and gets the forwarding listener, so its
     * change events reach this frame's listeners.
     */
    public void addDerivedColumn(Column<R, C, V>... columns) {
        for (Column<R, C, V> column : columns) {
            columnKeys.add(column.getKey());
            columnsByKey.put(column.getKey(), column);
            column.addColumnListener(columnListener);
        }
        invalidate();
        scheduleUpdate();
    }

    public void removeDerivedColumn(Column<R, C, V>... columns) {
        for (Column<R, C, V> column : columns) {
            columnKeys.remove(column.getKey());
            // The two-argument Map.remove drops the entry only while the key still maps to this
            // exact column.
            columnsByKey.remove(column.getKey(), column);
            column.removeColumnListener(columnListener);
        }
        invalidate();
        scheduleUpdate();
    }

    @Override
    public DataFrame<R, C, V> getOriginalDataFrame() {
        return dataFrame;
    }

    /**
     * Position is taken in columnKeys order; an index outside 0..size-1 throws from List.get.
     */
    public Column getCalculatedColumnAt(int columnIndex) {
        return columnsByKey.get(columnKeys.get(columnIndex));
    }

    /**
     * The key must already be present. The replacement takes the old column's slot in columnKeys,
     * so position is kept even when the key changes: with [a, b, c], replacing b by a column keyed
     * d gives [a, d, c]. The forwarding listener moves from the old column to the new one.
     */
    public void modifyColumn(C columnKey, Column<R, C, V> newColumn) {
        Column<R, C, V> c = columnsByKey.get(columnKey);
        c.removeColumnListener(columnListener);
        columnKeys.set(columnKeys.indexOf(columnKey), newColumn.getKey());
        // Removed first so a changed key leaves no stale entry; with an unchanged key the put
        // below restores it.
        columnsByKey.remove(columnKey);

        columnsByKey.put(newColumn.getKey(), newColumn);
        newColumn.addColumnListener(columnListener);
        invalidate();
        scheduleUpdate();
    }

    /**
     * A column exposed by the wrapped data frame.
     */
    public static interface Column<R, C, V> {
        public C getKey();
        /**
         * getType and getValue receive the wrapper, so an implementation can read the original
         * frame or other columns through it.
         */
        public Class getType(WrappedDataFrame<R, C, V> dataFrame);
        public String getColumnName();
        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row);

        /**
         * Columns whose values can change report it to these listeners; columns that never change
         * may ignore them.
         */
        public void addColumnListener(ColumnListener<R, C, V> columnListener);
        public void removeColumnListener(ColumnListener<R, C, V> columnListener);
    }

    /**
     * Ready-made listener storage for columns. Subclasses call notifyColumnChanged to hand an
     * event to each listener registered at that time.
     */
    public static abstract class AbstractColumn<R, C, V> implements Column<R, C, V> {
        private final java.util.List<ColumnListener<R, C, V>> listeners = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();

        public void addColumnListener(ColumnListener<R, C, V> columnListener) {
            listeners.add(columnListener);
        }

        public void removeColumnListener(ColumnListener<R, C, V> columnListener) {
            listeners.remove(columnListener);
        }

        protected void notifyColumnChanged(ColumnEvent<R, C, V> columnEvent) {
            for (ColumnListener<R, C, V> columnListener:listeners) {
                columnListener.columnChanged(columnEvent);
            }
        }
    }

    /**
     * Column keyed by its display name, so C is fixed to String and getKey always equals
     * getColumnName. Subclasses still supply getValue.
     */
    public static abstract class NamedTypedColumn<R, V> extends AbstractColumn<R, String, V> {
        private String name;
        private Class type;

        public NamedTypedColumn(String name, Class type) {
            this.name = name;
            this.type = type;
        }

        public String getKey() {
            return getColumnName();
        }

        public Class getType(WrappedDataFrame<R, String, V> dataFrame) {
            return type;
        }

        public String getColumnName() {
            return name;
        }
    }

    /**
     * Base for computed columns with a fixed key and declared type. The display name is the key's
     * toString, and subclasses supply getValue.
     */
    public static abstract class DerivedColumn<R, C, V> implements Column<R, C, V> {
        private final C key;
        private final Class type;
        /**
         * Created on the first addColumnListener; a remove before any add does nothing.
         */
        private List<ColumnListener<R, C, V>> listeners;

        public DerivedColumn(C key, Class type) {
            this.key = key;
            this.type = type;
        }

        public String getColumnName() {
            return getKey().toString();
        }

        public C getKey() {
            return key;
        }

        public Class getType(WrappedDataFrame<R, C, V> dataFrame) {
            return type;
        }

        @Override
        public String toString() {
            return key.toString();
        }

        public void addColumnListener(ColumnListener<R, C, V> columnListener) {
            if (listeners == null) {
                listeners = new ArrayList<ColumnListener<R, C, V>>();
            }
            listeners.add(columnListener);
        }

        public void removeColumnListener(ColumnListener<R, C, V> columnListener) {
            if (listeners != null) {
                listeners.remove(columnListener);
            }
        }

    }

    /**
     * Adds up, for each row, the listed columns of the original frame rather than of the wrapper,
     * so it can only reference original column keys.
     */
    public static class SumColumn<R, C, V> extends DerivedColumn<R, C, V> {
        private final C[] columns;

        public SumColumn(C key, C ... columns) {
            super(key, Number.class);
            this.columns = columns;
        }

        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row) {
            // Stays null until the first Number is seen, so a row with no numeric cells yields
            // null rather than 0.
            Number sum = null;
            DataFrame<R, C, V> originalDataFrame = dataFrame.getOriginalDataFrame();
            for (C column:columns) {
                Object value = originalDataFrame.getValueAt(row, column);
                // Null and non-numeric cells are skipped.
                if (value != null && value instanceof Number) {
                    Number number = (Number) value;
                    if (sum == null) {
                        // The first number keeps its own type, and from the second on the sum is a
                        // Double. Cells 2 (Integer), "x" and 3.5 give 2 after the first and 5.5
                        // after the third, while a lone 2 comes back as Integer 2.
                        sum = number;
                    } else {
                        sum = sum.doubleValue() + number.doubleValue();
                    }
                }
            }
            // Unchecked cast: callers get a Number typed as V.
            return (V) sum;
        }
    }

    /**
     * Describes a change in one column; the rows iterable is stored and handed on as given.
     */
    public static class ColumnEvent<R, C, V> {
        private final Iterable<R> affectedRows;
        private final C affectedColumn;

        public ColumnEvent(Iterable<R> affectedRows, C affectedColumn) {
            this.affectedRows = affectedRows;
            this.affectedColumn = affectedColumn;
        }

        public Iterable<R> getAffectedRows() {
            return affectedRows;
        }

        public C getAffectedColumn() {
            return affectedColumn;
        }
    }

    public static interface ColumnListener<R, C, V> {
        void columnChanged(ColumnEvent<R, C, V> columnEvent);
    }

    /**
     * Column backed by a column of the original data frame, possibly under a different key.
     */
    public class InternalDataFrameColumn implements Column<R, C, V> {
        private final C key;
        /**
         * Column of the original frame that supplies type and values; the one-argument constructor
         * makes it equal to key.
         */
        private final C sourceColumn;

        public InternalDataFrameColumn(C key, C sourceColumn) {
            this.key = key;
            this.sourceColumn = sourceColumn;
        }

        public InternalDataFrameColumn(C key) {
            this(key, key);
        }

        public C getKey() {
            return key;
        }

        /**
         * As an inner class it reads from the enclosing wrapper's original frame and does not use
         * the dataFrame parameter.
         */
        public Class getType(WrappedDataFrame<R, C, V> dataFrame) {
            return getOriginalDataFrame().getColumnClass(sourceColumn);
        }

        public String getColumnName() {
            return key.toString();
        }

        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row) {
            return getOriginalDataFrame().getValueAt(row, sourceColumn);
        }

        /**
         * Listeners are ignored, so this column raises no events.
         */
        public void addColumnListener(ColumnListener<R, C, V> columnListener) {
        }

        public void removeColumnListener(ColumnListener<R, C, V> columnListener) {
        }
    }

    /**
     * Like InternalDataFrameColumn but reads from a frame passed in, so it needs no enclosing
     * wrapper. The constructor order is (frame, sourceColumn, key), the reverse of
     * InternalDataFrameColumn's (key, sourceColumn).
     */
    public static class DataFrameColumn<R, C, V> implements Column<R, C, V> {
        private final DataFrame<R, C, V> dataFrame;
        private final C key;
        private final C sourceColumn;

        public DataFrameColumn(DataFrame<R, C, V> dataFrame, C sourceColumn, C key) {
            this.dataFrame = dataFrame;
            this.sourceColumn = sourceColumn;
            this.key = key;
        }

        public DataFrameColumn(DataFrame<R, C, V> dataFrame, C key) {
            this(dataFrame, key, key);
        }

        public C getKey() {
            return key;
        }

        public Class getType(WrappedDataFrame<R, C, V> dataFrame) {
            return this.dataFrame.getColumnClass(sourceColumn);
        }

        public String getColumnName() {
            return key.toString();
        }

        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row) {
            return this.dataFrame.getValueAt(row, sourceColumn);
        }

        /**
         * Listeners are ignored, so this column raises no events.
         */
        public void addColumnListener(ColumnListener<R, C, V> columnListener) {
        }

        public void removeColumnListener(ColumnListener<R, C, V> columnListener) {
        }
    }
}
