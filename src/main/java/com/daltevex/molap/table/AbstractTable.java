/*
 * Gives tables column lookup by index or by name, plus row views; each is returned as a new
 * lightweight object over this table.
 */
package com.daltevex.molap.table;

public abstract class AbstractTable implements Table {

  @Override
  public TableColumn getColumn(final int column) {
    return new TableColumn(this, column);
  }

  @Override
  public TableColumn findColumn(final String name) {
    int index = -1;
    for (int i = 0; i < getColumnCount(); i++) {
      // The first column whose name matches wins; name must not be null, because equals is called
      // on it.
      if (name.equals(getColumnName(i))) {
        index = i;
        break;
      }

    }
    assert index >= 0 : "Could not find column named " + name;
    return getColumn(index);
  }

  @Override
  public Row getRow(final int row) {
    return new Row(this, row);
  }

}
