package com.daltevex.molap.dataframe;

/**
 * Builds the indexes of a ReMappedDataFrame: keys of the original frame, chosen and ordered anew.
 */
public interface ReMappedRecipe<R, C> extends ReIndexRecipe<R, C> {
}
