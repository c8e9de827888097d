/*
 * Sort direction that a SingleSortKey pairs with the column it sorts by.
 */
package com.daltevex.molap.dataframe;

public enum SortOrder {
    ASCENDING,
    DESCENDING
}
