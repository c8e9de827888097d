package com.daltevex.molap.dataframe;

import com.daltevex.molap.series.Series;

import java.util.Objects;

/**
 * One column of a data frame as a series keyed by the frame's rows. Series of the same column of the
 * same frame are equal.
 */
public class ColumnSeries<R, C, V> implements Series<R, V> {
    private final DataFrame<R, C, V> dataFrame;
    private final C column;

    public ColumnSeries(DataFrame<R, C, V> dataFrame, C column) {
        this.dataFrame = dataFrame;
        this.column = column;
    }

    public String getName() {
        return dataFrame.getColumnName(column);
    }

    public Class getType() {
        return dataFrame.getColumnClass(column);
    }

    public V get(R row) {
        return dataFrame.getValueAt(row, column);
    }

    public Iterable<R> keys() {
        return dataFrame.rows();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnSeries)) {
            return false;
        }
        final ColumnSeries other = (ColumnSeries) o;
        return dataFrame == other.dataFrame && Objects.equals(column, other.column);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(dataFrame), column);
    }
}
