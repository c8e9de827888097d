package com.daltevex.molap.dataframe;

/**
 * A view with the keys of its original frame, chosen and ordered by the recipe; cells are read from
 * the original by key.
 */
public class ReMappedDataFrame<R, C, V> extends ReIndexedDataFrame<R, C, V, R, C> {
    /**
     * The original frame, with its keys typed as this view's.
     */
    protected final DataFrame<R, C, V> dataFrame;

    public ReMappedDataFrame(DataFrame<R, C, V> dataFrame, ReMappedRecipe<R, C> recipe) {
        super(dataFrame, recipe);
        this.dataFrame = dataFrame;
    }

    @Override
    protected void originalChanged(DataFrameEvent<R, C> event) {
        notifyDataFrameChanged(event);
    }

    @Override
    protected R getOriginalRow(R row) {
        return row;
    }

    @Override
    protected C getOriginalColumn(C column) {
        return column;
    }

    @Override
    public String getColumnName(C column) {
        return dataFrame.getColumnName(column);
    }
}
