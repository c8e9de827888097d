/*
 * Presents the rows of a network's nodes in one of two ways. When a provided frame is set, every
 * getter delegates to it. Otherwise a one-column fallback is shown: a column named "Node", with
 * rows from an index set through setRowIndex. Each of the two setters sends a full change event
 * only when the reference actually changes.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.SingleSelection;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * Networks dataframe
 */
public class NodesDataFrame<Node, Column, Value> extends AbstractDataFrame<Node, Column, Value> {
    private final SingleSelection<Column> id;
    private DataFrame<Node, Column, Value> providedDataFrame = null;
    private UniqueIndex<Node> rowIndex;
    /**
     * The fallback column index, holding the single column "Node", used while no frame is
     * provided.
     */
    private DefaultUniqueIndex columnIndex = new DefaultUniqueIndex("Node");

    public NodesDataFrame(SingleSelection<Column> id) {
        this.id = id;
    }

    @Override
    public Class getRowClass(Node row) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(Column column) {
        if (providedDataFrame != null) {
            return providedDataFrame.getColumnClass(column);
        }
        return Object.class;
    }

    @Override
    public Value getValueAt(Node row, Column column) {
        if (providedDataFrame != null) {
            return providedDataFrame.getValueAt(row, column);
        }
        // In the fallback, every column returns the row key itself, cast to Value, so the "Node"
        // column shows the node.
        return (Value) row;
    }

    @Override
    public Series<Column, ?> getRow(Node row) {
        return null;
    }

    @Override
    public UniqueIndex<Node> getRowIndex() {
        if (providedDataFrame != null) {
            return providedDataFrame.getRowIndex();
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        if (providedDataFrame != null) {
            return providedDataFrame.getColumnIndex();
        }
        return columnIndex;
    }

    @Override
    public DataFrame join(Series series, Column[] columns) {
        return null;
    }

    public void setProvidedDataFrame(DataFrame<Node, Column, Value> providedDataFrame) {
        // The check compares references, so setting the same frame again sends no event. Setting
        // null returns the getters to the fallback and still notifies.
        if (this.providedDataFrame != providedDataFrame) {
            System.err.println("setProvidedDataFrame " + providedDataFrame);
            this.providedDataFrame = providedDataFrame;
            notifyDataFrameChanged(new DataFrameEvent<Node, Column>(null, null, true));
        }
    }

    public void setRowIndex(UniqueIndex<Node> rowIndex) {
        // The stored index is read only while no frame is provided, so only then is an event sent.
        if (this.rowIndex != rowIndex) {
            this.rowIndex = rowIndex;
            if (providedDataFrame == null) {
                notifyDataFrameChanged(new DataFrameEvent<Node, Column>(null, null, true));
            }
        }
    }
}
