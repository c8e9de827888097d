/*
 * Turns a table from wide to long form: each source row becomes one row per unpivoted column.
 * Every such row carries the other columns' values unchanged, plus a name column and a value
 * column. The constructor builds the column list once. Cells are computed on read by the inner
 * columns, which map a result row back to its source row by division and to its unpivoted column
 * by remainder.
 */
package com.daltevex.molap.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnpivotTable extends AbstractTable {

  private final Table table;
  private final String columnName;
  private final String valueName;
  private final Column[] unpivotColumns;
  private final List<Column> resultColumns;
  private final Class nameType;
  private Class valueType;

  public UnpivotTable(final Table table, final String columnName, final String valueName, final Column... unpivotColumns) {
    this.table = table;
    this.columnName = columnName;
    this.valueName = valueName;
    this.unpivotColumns = unpivotColumns;

    final Set<Column> unpivotSet = new HashSet<Column> ();
    // Membership relies on the columns' equals and hashCode, so a source column is left out only
    // if getColumn returns an object equal to one passed in.
    unpivotSet.addAll(Arrays.asList(unpivotColumns));

    resultColumns = new ArrayList<Column>();
    for (int i = 0; i < table.getColumnCount(); i++) {
      final Column column = table.getColumn(i);
      if (!unpivotSet.contains(column)) {
        // Kept columns stay in source order, ahead of the name and value columns added last.
        resultColumns.add(new RepeatedColumn(column));
      }
    }

    nameType = String.class;

    // The value column takes the type shared by all unpivoted columns, or Object.class if any two
    // differ; with no unpivoted columns it stays null.
    for (Column column : unpivotColumns) {
      if (valueType == null) {
        valueType = column.getType();
      } else if (valueType != column.getType()) {
        valueType = Object.class;
      }
    }

    resultColumns.add(new NameColumn());
    resultColumns.add(new ValueColumn());

  }

  public int getRowCount() {
    // With 3 source rows and 2 unpivoted columns, the result has 6 rows.
    return table.getRowCount() * unpivotColumns.length;
  }

  public int getColumnCount() {
    return resultColumns.size();
  }

  @Override
  public String getColumnName(final int columnIndex) {
    return resultColumns.get(columnIndex).getName();
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    return resultColumns.get(columnIndex).getType();
  }

  public Object getValueAt(final int rowIndex, final int columnIndex) {
    return resultColumns.get(columnIndex).getValueAt(rowIndex);
  }

  // Columns

  private final class RepeatedColumn extends AbstractColumn {

    private final Column column;

    private RepeatedColumn(final Column column) {
      this.column = column;
    }

    public final String getName() {
      return column.getName();
    }

    public final Class getType() {
      return column.getType();
    }

    public final int getRowCount() {
      return column.getRowCount() * unpivotColumns.length;
    }

    public final Row getRow(final int row) {
      return null;
    }

    public final Object getValueAt(final int row) {
      // Each source value repeats once per unpivoted column: with two unpivoted columns, result
      // rows 0 and 1 both read source row 0.
      return column.getValueAt(row / unpivotColumns.length);
    }
  }

  private final class NameColumn extends AbstractColumn {

    public final String getName() {
      return columnName;
    }

    public final Class getType() {
      return String.class;
    }

    public final int getRowCount() {
      return table.getRowCount() * unpivotColumns.length;
    }

    public final Row getRow(final int row) {
      return null;
    }

    public final Object getValueAt(final int row) {
      // With two unpivoted columns, row 5 names the second one, since 5 % 2 = 1.
      return unpivotColumns[row % unpivotColumns.length].getName();
    }

  }

  private final class ValueColumn extends AbstractColumn {

    public final String getName() {
      return valueName;
    }

    public final Class getType() {
      return valueType;
    }

    public final int getRowCount() {
      return table.getRowCount() * unpivotColumns.length;
    }

    public final Row getRow(final int row) {
      return null;
    }

    public final Object getValueAt(final int row) {
      // With two unpivoted columns, row 5 reads source row 2 of the second one, since 5 / 2 = 2
      // and 5 % 2 = 1.
      return unpivotColumns[row % unpivotColumns.length].getValueAt(row / unpivotColumns.length);
    }
  }

}
