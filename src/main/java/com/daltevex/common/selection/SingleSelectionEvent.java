/*
 * Carries only the selection that changed; listeners call getSelection().getSelected() for the new
 * value.
 */
package com.daltevex.common.selection;

public class SingleSelectionEvent<T> {
    private final SingleSelection<T> selection;

    public SingleSelectionEvent(SingleSelection<T> selection) {
        this.selection = selection;
    }

    public SingleSelection<T> getSelection() {
        return selection;
    }
}
