package com.daltevex.molap.dataframe;

/**
 * A change of a data frame. Null rows or columns mean all of them.
 */
public class DataFrameEvent<R, C> {
    private final Iterable<R> rows;
    private final Iterable<C> columns;
    private final boolean structureChanged;

    public DataFrameEvent(Iterable<R> rows, Iterable<C> columns, boolean structureChanged) {
        this.rows = rows;
        this.columns = columns;
        this.structureChanged = structureChanged;
    }

    public Iterable<R> getRows() {
        return rows;
    }

    public Iterable<C> getColumns() {
        return columns;
    }

    /**
     * Whether rows or columns came or went, rather than only cells changed.
     */
    public boolean isStructureChanged() {
        return structureChanged;
    }
}
