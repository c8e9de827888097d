/*
 * Holds at most one value and notifies listeners after it changes. Listeners sit in a
 * copy-on-write list from the shared factory, so a listener may add listeners while it is being
 * notified.
 */
package com.daltevex.common.selection;

import com.daltevex.common.collection.PluggableCollectionFactory;

import java.util.List;
import java.util.Objects;

public class SimpleSingleSelection<T> implements MutableSingleSelection<T> {
    private final List<SingleSelectionListener<T>> listeners = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();
    private T selected;

    public T getSelected() {
        return selected;
    }

    public boolean isActive() {
        return selected != null;
    }

    public void setSelected(T selected) {
        // Objects.equals treats two nulls as equal, so clearing an empty selection notifies
        // nobody. The event carries only the selection, so listeners read the new value and cannot
        // learn the old one.
        if (!Objects.equals(this.selected, selected)) {
            this.selected = selected;
            final SingleSelectionEvent<T> event = new SingleSelectionEvent<T>(this);
            for (SingleSelectionListener<T> listener : listeners) {
                listener.selectionChanged(event);
            }
        }
    }

    public void addSingleSelectionListener(SingleSelectionListener<T> listener) {
        listeners.add(listener);
    }
}
