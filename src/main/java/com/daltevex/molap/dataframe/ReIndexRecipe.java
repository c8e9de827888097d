package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;

/**
 * Builds the indexes of a ReIndexedDataFrame: the n-th key of each stands for the n-th row or
 * column of the original frame.
 */
public interface ReIndexRecipe<R, C> {

    UniqueIndex<R> buildRowIndex();

    UniqueIndex<C> buildColumnIndex();
}
