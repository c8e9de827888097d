/*
 * Value object for a tuple of cell values that can serve as a hash key: equality and hash compare
 * the array element by element.
 */
package com.daltevex.molap.table;

import java.util.Arrays;

public class ColumnsValue {

  private final Object[] values;

  public ColumnsValue(final Object... values) {
    // The array is stored, not copied, so changing it afterwards changes both equality and hash.
    this.values = values;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof ColumnsValue)) return false;

    final ColumnsValue value = (ColumnsValue) o;

    return Arrays.equals(values, value.values);
  }

  @Override
  public int hashCode() {
    return values != null ? Arrays.hashCode(values) : 0;
  }

  @Override
  public String toString() {
    return "ColumnsValue{" +
          "values=" + Arrays.toString(values) +
          '}';
  }
}
