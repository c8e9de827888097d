package com.daltevex.molap;

import com.daltevex.molap.dataframe.rowmajor.AbstractRowMajorDataFrame;

/**
 * A caller's row-major frame: each row is an array of cells, in column order.
 */
public class ArrayRowsDataFrame extends AbstractRowMajorDataFrame<Object[], String, Object> {

    public ArrayRowsDataFrame(String... columns) {
        super(columns);
    }

    /**
     * Adds the cells as a new row and returns that row.
     */
    public Object[] add(Object... cells) {
        addRow(cells);
        return cells;
    }

    @Override
    public Object getValueAt(Object[] row, String column) {
        return row[getColumnIndex().getAddress(column)];
    }

    @Override
    public Class getColumnClass(String column) {
        return Object.class;
    }
}
