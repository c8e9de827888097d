/*
 * Tests the table API. Small tables are backed by `Object[]` rows, and column arithmetic yields
 * derived columns named after the expression; values are read from the source on each access.
 * Cells that are null or not numeric give null, and division follows double rules. `UnpivotTable`
 * turns selected columns into name/value pairs: one output row per source row and column, with the
 * remaining columns kept in front.
 */
package com.daltevex.molap.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TableTest {

  /**
   * The rows array is captured by reference, so later edits to it show through the table.
   */
  private static Table table(String[] names, Object[]... rows) {
    return new AbstractTable() {
      public int getRowCount() { return rows.length; }
      public int getColumnCount() { return names.length; }
      public String getColumnName(int c) { return names[c]; }
      // The column class is taken from the first row, so this needs at least one row. A null cell
      // there falls back to `Object`.
      public Class<?> getColumnClass(int c) { return rows[0][c] == null ? Object.class : rows[0][c].getClass(); }
      public Object getValueAt(int r, int c) { return rows[r][c]; }
    };
  }

  private static Object[] values(Column column) {
    Object[] values = new Object[column.getRowCount()];
    for (int i = 0; i < values.length; i++) {
      values[i] = column.getValueAt(i);
    }
    return values;
  }

  @Test
  void columnArithmeticGivesLazyNamedColumns() {
    Object[][] rows = {{2.0, 3}, {4.0, 5}, {null, 1}};
    Table t = table(new String[] {"price", "qty"}, rows);
    Column price = t.findColumn("price");
    Column qty = t.getColumn(1);
    Column plus = price.add(1.0);
    assertEquals("price+1.0", plus.getName());
    assertArrayEquals(new Object[] {3.0, 5.0, null}, values(plus));
    Column times = price.multiply(qty);
    assertEquals("price*qty", times.getName());
    assertArrayEquals(new Object[] {6.0, 20.0, null}, values(times));
    assertEquals("pow(price,2.0)", price.pow(2.0).getName());
    assertEquals(16.0, price.pow(2.0).getValueAt(1));
    assertEquals("price-qty", price.substract(qty).getName());
    // 2 − 3 = −1 and 4 − 5 = −1, and the null price stays null. `substract` is named `price-qty`
    // just like a subtraction.
    assertArrayEquals(new Object[] {-1.0, -1.0, null}, values(price.substract(qty)));
    assertEquals(1.5, price.subtract(0.5).getValueAt(0));
    assertEquals("price/qty", price.divide(qty).getName());
    assertEquals(0.8, price.divide(qty).getValueAt(1));
    // A derived column shares row objects with its source table.
    assertEquals(t.getRow(1), times.getRow(1));
    assertEquals(5, t.getRow(1).getValueAt(1));
    // Changing the source after `plus` was built shows up on the next read (7 + 1 = 8), so values
    // are computed on each access.
    rows[2][0] = 7.0;
    assertEquals(8.0, plus.getValueAt(2));
  }

  @Test
  void arithmeticOnNullOrNonNumberCellsGivesNullAndDivisionNeverThrows() {
    Table t = table(new String[] {"a", "b"}, new Object[] {"x", null}, new Object[] {2, 0});
    Column a = t.findColumn("a");
    Column b = t.findColumn("b");
    // `"x"` is not a number, so the product is null.
    assertNull(a.multiply(2.0).getValueAt(0));
    assertNull(a.add(b).getValueAt(0));
    assertNull(b.pow(a).getValueAt(0));
    // Row 1 divides 2 by 0 as doubles, giving positive infinity instead of an exception.
    assertEquals(Double.POSITIVE_INFINITY, a.divide(b).getValueAt(1));
    // 0 / 0.0 is NaN. This boxes to `assertEquals(Object, Object)`, and `Double.equals` treats NaN
    // as equal to NaN, so the check can pass.
    assertEquals(Double.NaN, b.divide(0.0).getValueAt(1));
  }

  @Test
  void unpivotGivesOneRowPerSourceRowAndColumn() {
    Table t = table(new String[] {"id", "q1", "q2"}, new Object[] {1, 10, 20}, new Object[] {2, 30, 40});
    Table u = new UnpivotTable(t, "quarter", "sales", t.findColumn("q1"), t.getColumn(2));
    assertEquals(3, u.getColumnCount());
    assertEquals("id", u.getColumnName(0));
    assertEquals("quarter", u.getColumnName(1));
    assertEquals("sales", u.getColumnName(2));
    // Both unpivoted columns hold `Integer` in the first row, so the value column is `Integer`.
    assertEquals(Integer.class, u.getColumnClass(2));
    assertEquals(4, u.getRowCount());
    // Rows run source row by source row, then through the unpivoted columns in the order given.
    Object[][] expected = {{1, "q1", 10}, {1, "q2", 20}, {2, "q1", 30}, {2, "q2", 40}};
    for (int r = 0; r < 4; r++) {
      for (int c = 0; c < 3; c++) {
        assertEquals(expected[r][c], u.getValueAt(r, c), "row " + r + " column " + c);
      }
    }
  }

  @Test
  void unpivotValueTypeIsObjectForMixedColumnsAndNoColumnsGiveNoRows() {
    Table t = table(new String[] {"q1", "id", "q2"}, new Object[] {1, "a", 2.5});
    Table u = new UnpivotTable(t, "quarter", "sales", t.getColumn(0), t.getColumn(2));
    assertEquals("id", u.getColumnName(0));
    // `Integer` and `Double` columns mixed together give a value column of type `Object`. The `id`
    // column moves to the front even though it sat between them.
    assertEquals(Object.class, u.getColumnClass(2));
    assertEquals(2.5, u.getValueAt(1, 2));
    // With no columns to unpivot there are no rows.
    assertEquals(0, new UnpivotTable(t, "quarter", "sales").getRowCount());
  }
}
