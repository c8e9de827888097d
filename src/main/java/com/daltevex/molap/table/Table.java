package com.daltevex.molap.table;

/**
 * Cells addressed by row and column index.
 */
public interface Table {

  int getRowCount();

  int getColumnCount();

  String getColumnName(int column);

  Class<?> getColumnClass(int column);

  Object getValueAt(int row, int column);

  Column getColumn(int column);

  Column findColumn(String name);

  Row getRow(int row);
}
