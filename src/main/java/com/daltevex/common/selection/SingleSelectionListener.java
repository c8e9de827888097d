/*
 * Callback that SimpleSingleSelection invokes after its selected value has changed.
 */
package com.daltevex.common.selection;

public interface SingleSelectionListener<T> {
    void selectionChanged(SingleSelectionEvent<T> event);
}
