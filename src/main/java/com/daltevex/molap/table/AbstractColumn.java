/*
 * Gives every column arithmetic with a number or with another column, returning lazy derived
 * columns that compute each cell on read instead of storing results. Each arithmetic method wraps
 * the receiver in a ScalarOperationColumn or a ColumnOperationColumn, together with one shared
 * stateless Operator. Those wrappers are themselves AbstractColumns, so calls chain into a tree,
 * as in col.add(2).multiply(other). Reading a cell walks that tree: each node fetches its
 * operands' cells for the same row and passes them to its operator.
 */
package com.daltevex.molap.table;

/**
 * Skips equals and hashcode.
 */
public abstract class AbstractColumn implements Column {

  @Override
  public Column add(final double value) {
    // The scalar is boxed to Double and kept as the right operand; nothing is computed until a
    // cell is read.
    return new ScalarOperationColumn(this, value, ADD);
  }

  @Override
  public Column add(final Column column) {
    // The receiver is the left operand and supplies the row count and the rows; the argument only
    // supplies its name and its cell values.
    return new ColumnOperationColumn(this, column, ADD);
  }

  @Override
  public Column subtract(final double value) {
    return new ScalarOperationColumn(this, value, SUBTRACT);
  }

  @Override
  public Column substract(final Column column) {
    return new ColumnOperationColumn(this, column, SUBTRACT);
  }

  @Override
  public Column multiply(final double value) {
    return new ScalarOperationColumn(this, value, MULTIPLY);
  }

  @Override
  public Column multiply(final Column column) {
    return new ColumnOperationColumn(this, column, MULTIPLY);
  }

  @Override
  public Column divide(final double value) {
    return new ScalarOperationColumn(this, value, DIVIDE);
  }

  @Override
  public Column divide(final Column column) {
    return new ColumnOperationColumn(this, column, DIVIDE);
  }

  @Override
  public Column pow(final double value) {
    return new ScalarOperationColumn(this, value, POW);
  }

  @Override
  public Column pow(final Column column) {
    return new ColumnOperationColumn(this, column, POW);
  }

  /**
   * Strategy for one arithmetic operation: it builds the derived column's name, reports the value
   * type and combines two cell values.
   */
  private interface Operator {
    String formatName(String name, Object value);

    Class getType();

    Object apply(Object v0, Object v1);
  }

  /**
   * Holds the result type; each of the five operators below passes Double.class, since every
   * result comes from doubleValue().
   */
  private abstract static class BaseOperator implements Operator {
    private final Class type;

    protected BaseOperator(final Class type) {
      this.type = type;
    }

    @Override
    public final Class getType() {
      return type;
    }
  }

  private static final Operator ADD = new BaseOperator(Double.class) {
    @Override
    public final String formatName(final String name, final Object operand) {
      return name + "+" + operand;
    }

    @Override
    public final Object apply(final Object v0, final Object v1) {
      // A null or non-Number operand gives a null cell instead of throwing. A Long and an Integer
      // both widen to double, so 3 + 2 yields 5.0.
      if (v0 != null && v1 != null) {
        if (v0 instanceof Number && v1 instanceof Number) {
          return ((Number)v0).doubleValue() + ((Number)v1).doubleValue();
        }
      }
      return null;
    }
  };

  private static final Operator SUBTRACT = new BaseOperator(Double.class) {
    @Override
    public final String formatName(final String name, final Object operand) {
      return name + "-" + operand;
    }

    @Override
    public final Object apply(final Object v0, final Object v1) {
      if (v0 != null && v1 != null) {
        if (v0 instanceof Number && v1 instanceof Number) {
          return ((Number)v0).doubleValue() - ((Number)v1).doubleValue();
        }
      }
      return null;
    }
  };

  private static final Operator MULTIPLY = new BaseOperator(Double.class) {
    @Override
    public final String formatName(final String name, final Object operand) {
      return name + "*" + operand;
    }

    @Override
    public final Object apply(final Object v0, final Object v1) {
      if (v0 != null && v1 != null) {
        if (v0 instanceof Number && v1 instanceof Number) {
          return ((Number)v0).doubleValue() * ((Number)v1).doubleValue();
        }
      }
      return null;
    }
  };

  private static final Operator DIVIDE = new BaseOperator(Double.class) {
    @Override
    public final String formatName(final String name, final Object operand) {
      return name + "/" + operand;
    }

    @Override
    public final Object apply(final Object v0, final Object v1) {
      if (v0 != null && v1 != null) {
        if (v0 instanceof Number && v1 instanceof Number) {
          // Double division does not throw on zero: 1 / 0 gives Infinity and 0 / 0 gives NaN.
          return ((Number)v0).doubleValue() / ((Number)v1).doubleValue();
        }
      }
      return null;
    }
  };

  private static final Operator POW = new BaseOperator(Double.class) {
    @Override
    public final String formatName(final String name, final Object operand) {
      // Unlike the infix operators, the name is written as a call, such as pow(price,2.0).
      return "pow(" + name + "," + operand + ")";
    }

    @Override
    public final Object apply(final Object v0, final Object v1) {
      if (v0 != null && v1 != null) {
        if (v0 instanceof Number && v1 instanceof Number) {
          return Math.pow(((Number)v0).doubleValue(), ((Number)v1).doubleValue());
        }
      }
      return null;
    }
  };

  /**
   * Derived column that combines every cell of one column with a fixed value.
   */
  private final static class ScalarOperationColumn extends AbstractColumn {

    private final Column column;
    private final Object value;
    private final Operator operator;

    private ScalarOperationColumn(final AbstractColumn column, final Object value, final Operator operator) {
      this.column = column;
      this.value = value;
      this.operator = operator;
    }

    @Override
    public final String getName() {
      // For a column named price multiplied by 2, the name becomes price*2.0, because the value is
      // a boxed Double.
      return operator.formatName(column.getName(), value);
    }

    @Override
    public final Class getType() {
      return operator.getType();
    }

    /**
     * Row count and rows come straight from the wrapped column, so the derived column lines up
     * with it row for row.
     */
    @Override
    public final int getRowCount() {
      return column.getRowCount();
    }

    @Override
    public final Row getRow(final int row) {
      return column.getRow(row);
    }

    @Override
    public final Object getValueAt(final int row) {
      // Recomputed on every read. The wrapped column's cell is the left operand, so subtract(5)
      // gives the cell minus 5.
      return operator.apply(column.getValueAt(row), value);
    }

  }

  /**
   * Derived column that combines two columns cell by cell at the same row index.
   */
  private final static class ColumnOperationColumn extends AbstractColumn {

    private final Column column;
    private final Column other;
    private final Operator operator;

    private ColumnOperationColumn(final AbstractColumn column, final Column other, final Operator operator) {
      this.column = column;
      this.other = other;
      this.operator = operator;
    }

    @Override
    public final String getName() {
      // The name joins both column names, such as price*qty.
      return operator.formatName(column.getName(), other.getName());
    }

    @Override
    public final Class getType() {
      return operator.getType();
    }

    @Override
    public final int getRowCount() {
      // Only the left column decides the row count; the other column is read at the same indexes,
      // so it needs at least as many rows.
      return column.getRowCount();
    }

    @Override
    public final Row getRow(final int row) {
      return column.getRow(row);
    }

    @Override
    public final Object getValueAt(final int row) {
      return operator.apply(column.getValueAt(row), other.getValueAt(row));
    }

  }

}
