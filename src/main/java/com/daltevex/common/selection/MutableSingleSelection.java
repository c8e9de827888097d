package com.daltevex.common.selection;

public interface MutableSingleSelection<T> extends SingleSelection<T> {

    /**
     * Selects the value; null clears the selection. Listeners are told only when the value changes.
     */
    void setSelected(T selected);
}
