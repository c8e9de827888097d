package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Two frames side by side: the recipe chooses the rows and columns, a column of the left frame reads
 * the left frame, and any other the right frame at the same row key, or null where the right frame
 * lacks the row.
 */
public class CombinedDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {
    private final DataFrame<R, C, V> right;

    public CombinedDataFrame(final DataFrame<R, C, V> left, final DataFrame<R, C, V> right, final CombinedRecipe<R, C, V> recipe) {
        super(left, null);
        this.right = right;
        right.addDataFrameListener(originalListener);
        setRecipe(new ReMappedRecipe<R, C>() {
            public final UniqueIndex<R> buildRowIndex() {
                return recipe.buildRowIndex(left, right);
            }

            public final UniqueIndex<C> buildColumnIndex() {
                return recipe.buildColumnIndex(left, right);
            }
        });
    }

    @Override
    public Class getColumnClass(C column) {
        if (dataFrame.getColumnIndex().contains(column)) {
            return dataFrame.getColumnClass(column);
        }
        return right.getColumnClass(column);
    }

    @Override
    public String getColumnName(C column) {
        if (dataFrame.getColumnIndex().contains(column)) {
            return dataFrame.getColumnName(column);
        }
        return right.getColumnName(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        if (dataFrame.getColumnIndex().contains(column)) {
            return dataFrame.getValueAt(row, column);
        }
        if (right.getRowIndex().contains(row)) {
            return right.getValueAt(row, column);
        }
        return null;
    }

    public interface CombinedRecipe<R, C, V> {
        UniqueIndex<R> buildRowIndex(DataFrame<R, C, V> left, DataFrame<R, C, V> right);

        UniqueIndex<C> buildColumnIndex(DataFrame<R, C, V> left, DataFrame<R, C, V> right);
    }

    /**
     * Keeps exactly the rows of the left frame; the columns are the left frame's, then those of the
     * right frame that the left lacks.
     */
    public static class LeftSemiJoinCombinedRecipe<R, C, V> implements CombinedRecipe<R, C, V> {
        public UniqueIndex<R> buildRowIndex(DataFrame<R, C, V> left, DataFrame<R, C, V> right) {
            return left.getRowIndex();
        }

        public UniqueIndex<C> buildColumnIndex(DataFrame<R, C, V> left, DataFrame<R, C, V> right) {
            final List<C> columns = new ArrayList<C>();
            for (C column : left.columns()) {
                columns.add(column);
            }
            for (C column : right.columns()) {
                if (!left.getColumnIndex().contains(column)) {
                    columns.add(column);
                }
            }
            return new DefaultUniqueIndex<C>(columns);
        }
    }
}
