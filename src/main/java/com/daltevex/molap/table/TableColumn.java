/*
 * Gives one column of a table the Column interface, with every read going back to the table at
 * call time. The name, type, row count and cells therefore follow the table as it changes.
 */
package com.daltevex.molap.table;

/**
 * One column of a table, read through the table. Equal to another for the same table and column
 * index.
 */
public class TableColumn extends AbstractColumn {

  private final Table table;
  private final int column;

  public TableColumn(final Table table, final int column) {
    this.table = table;
    this.column = column;
  }

  @Override
  public String getName() {
    return table.getColumnName(column);
  }

  @Override
  public Class getType() {
    return table.getColumnClass(column);
  }

  @Override
  public int getRowCount() {
    return table.getRowCount();
  }

  @Override
  public Row getRow(final int row) {
    return table.getRow(row);
  }

  @Override
  public Object getValueAt(final int row) {
    return table.getValueAt(row, column);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof TableColumn)) return false;

    final TableColumn other = (TableColumn) o;
    // Compares the int index first and then the tables by equals. hashCode mixes the same two
    // fields, so equal columns hash alike.
    return column == other.column && table.equals(other.table);
  }

  @Override
  public int hashCode() {
    return 31 * table.hashCode() + column;
  }
}
