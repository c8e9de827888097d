/*
 * Presents the rows of a provided frame as links, and shows an empty frame with just the From and
 * To columns until one is set. Cells, column classes and both indexes come from the provided frame
 * when there is one. getFrom and getTo read a link's end nodes from its From and To cells and cast
 * them to the node type. Setting a different provided frame swaps the source and tells the
 * listeners.
 */
package com.daltevex.molap.network;

import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * Links dataframe: the rows of a provided frame, whose "From" and "To" columns hold the node keys
 * at either end of each link.
 */
public class LinksDataFrame<Node, Link, Column, Value> extends AbstractDataFrame<Link, Column, Value> {
    public static final String FROM = "From";
    public static final String TO = "To";

    private DataFrame<Link, Column, Value> providedDataFrame = null;
    private DefaultUniqueIndex rowIndex = new DefaultUniqueIndex();
    /**
     * Used only while no frame is provided, with FROM at address 0 and TO at address 1.
     */
    private DefaultUniqueIndex columnIndex = new DefaultUniqueIndex(FROM, TO);

    @Override
    public Class getRowClass(Link row) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(Column column) {
        // Falls back to Object for every column, including From and To, while no frame is set.
        if (providedDataFrame != null) {
            return providedDataFrame.getColumnClass(column);
        }
        return Object.class;
    }

    @Override
    public Value getValueAt(Link row, Column column) {
        if (providedDataFrame != null) {
            return providedDataFrame.getValueAt(row, column);
        }
        return null;
    }

    @Override
    public Series<Column, ?> getRow(Link row) {
        return null;
    }

    /**
     * Without a provided frame there are no links.
     */
    @Override
    public UniqueIndex<Link> getRowIndex() {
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

    public Node getFrom(Link link) {
        // The cast of the String "From" to Column is unchecked, so the lookup goes to the provided
        // frame with that string as the column key. Without a provided frame, getValueAt gives
        // null here.
        return (Node) getValueAt(link, (Column) FROM);
    }

    public Node getTo(Link link) {
        return (Node) getValueAt(link, (Column) TO);
    }

    public void setProvidedDataFrame(DataFrame<Link, Column, Value> providedDataFrame) {
        // The identity check sends no event when the same frame is set again. Passing null goes
        // back to the empty fallback indexes.
        if (this.providedDataFrame != providedDataFrame) {
            this.providedDataFrame = providedDataFrame;
            // The event names no particular rows or columns, since every cell, both indexes and
            // the column classes may now come from another frame.
            notifyDataFrameChanged(new DataFrameEvent<Link, Column>(null, null, true));
        }
    }
}
