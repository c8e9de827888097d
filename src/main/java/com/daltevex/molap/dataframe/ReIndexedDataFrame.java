package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * A view with new keys over an original frame: the n-th row (column) of the view is the n-th row
 * (column) of the original. The recipe builds the indexes when they are first needed; a change of
 * the original drops them and is passed on.
 */
public class ReIndexedDataFrame<R, C, V, R0, C0> extends AbstractDataFrame<R, C, V> {
    /**
     * Raw, so that subclasses may read it with the original's keys typed as they like.
     */
    protected final DataFrame dataFrame;
    private ReIndexRecipe<R, C> recipe;
    private UniqueIndex<R> rowIndex;
    private UniqueIndex<C> columnIndex;

    protected final DataFrameListener<R0, C0> originalListener = new DataFrameListener<R0, C0>() {
        public final void dataFrameChanged(DataFrameEvent<R0, C0> event) {
            invalidate();
            originalChanged(event);
        }
    };

    public ReIndexedDataFrame(DataFrame<R0, C0, V> dataFrame, ReIndexRecipe<R, C> recipe) {
        this.dataFrame = dataFrame;
        this.recipe = recipe;
        dataFrame.addDataFrameListener(originalListener);
    }

    /**
     * The keys of the original differ from this view's, so the view tells of a change of all its
     * cells.
     */
    protected void originalChanged(DataFrameEvent<R0, C0> event) {
        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, event.isStructureChanged()));
    }

    public void setRecipe(ReIndexRecipe<R, C> recipe) {
        this.recipe = recipe;
        invalidate();
        scheduleUpdate();
    }

    /**
     * Drops the indexes; the recipe builds them anew when they are next needed.
     */
    public void invalidate() {
        rowIndex = null;
        columnIndex = null;
    }

    /**
     * Tells the listeners that the structure changed.
     */
    public void scheduleUpdate() {
        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
    }

    public DataFrame<R0, C0, V> getOriginalDataFrame() {
        return dataFrame;
    }

    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            rowIndex = recipe.buildRowIndex();
        }
        return rowIndex;
    }

    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = recipe.buildColumnIndex();
        }
        return columnIndex;
    }

    protected R0 getOriginalRow(R row) {
        return (R0) dataFrame.getRowIndex().getKey(getRowIndex().getAddress(row));
    }

    protected C0 getOriginalColumn(C column) {
        return (C0) dataFrame.getColumnIndex().getKey(getColumnIndex().getAddress(column));
    }

    public Class getRowClass(R row) {
        return dataFrame.getRowClass(getOriginalRow(row));
    }

    public Class getColumnClass(C column) {
        return dataFrame.getColumnClass(getOriginalColumn(column));
    }

    public V getValueAt(R row, C column) {
        return (V) dataFrame.getValueAt(getOriginalRow(row), getOriginalColumn(column));
    }

    public Series<C, ?> getRow(R row) {
        return null;
    }

    public DataFrame join(Series series, C[] columns) {
        return null;
    }
}
