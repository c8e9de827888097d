package com.daltevex.common.selection;

/**
 * A selection of at most one value that tells its listeners when it changes.
 */
public interface SingleSelection<T> {

    /**
     * The selected value, or null when nothing is selected.
     */
    T getSelected();

    /**
     * Whether a value is selected.
     */
    boolean isActive();

    void addSingleSelectionListener(SingleSelectionListener<T> listener);
}
