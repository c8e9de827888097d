/*
 * Base for frames that accept rows; it adds no code, so subclasses implement both addRow methods.
 */
package com.daltevex.molap.dataframe;

public abstract class AbstractMutableDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> implements MutableDataFrame<R, C, V> {
}
