package com.daltevex.molap.dataframe;

/**
 * Sorts rows by the values of one column.
 */
public class SingleSortKey<R, C> {
    private final C column;
    private final SortOrder order;

    public SingleSortKey(C column, SortOrder order) {
        this.column = column;
        this.order = order;
    }

    public C getColumn() {
        return column;
    }

    public SortOrder getOrder() {
        return order;
    }
}
