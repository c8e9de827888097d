/*
 * Lightweight reference to one row of a table that reads cells by delegating to the table with its
 * fixed row index; equality and ordering compare the table and the index.
 */
package com.daltevex.molap.table;

public class Row implements Comparable {

  private final Table table;
  private final int row;

  public Row(final Table table, final int row) {
    this.table = table;
    this.row = row;
  }

  public boolean isValid() {
    // A negative index marks a row that does not exist.
    return row >= 0;
  }

  public Object getValueAt(final int column) {
    return table.getValueAt(row, column);
  }

  public Table getTable() {
    return table;
  }

  public int getRow() {
    return row;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain Row.
    if (o == null || getClass() != o.getClass()) return false;

    final Row other = (Row) o;
    if (row != other.row) return false;
    return table != null ? table.equals(other.table) : other.table == null;

  }

  @Override
  public int hashCode() {
    int result = table != null ? table.hashCode() : 0;
    result = 31 * result + row;
    return result;
  }

  @Override
  public int compareTo(final Object o) {
    final Row other = (Row)o;
    // Within one table, or when this row has no table, rows order by index. Across tables they
    // order by hashCode, so rows of different tables with equal hashes compare as 0.
    if (table == null || table.equals(other.table)) {
      if (row < other.row) {
        return -1;
      } else if (row == other.row) {
        return 0;
      } else {
        return 1;
      }
    } else {
      if (hashCode() < other.hashCode()) {
        return -1;
      } else if (hashCode() == other.hashCode()) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  @Override
  public String toString() {
    return "Row{" +
          "factTable=" + table +
          ", row=" + row +
          '}';
  }

}
