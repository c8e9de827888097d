package com.daltevex.molap.timeseries;

import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.common.selection.SingleSelectionEvent;
import com.daltevex.common.selection.SingleSelectionListener;
import com.daltevex.molap.colection.Lists;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.ReIndexRecipe;
import com.daltevex.molap.dataframe.ReIndexedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.table.ColumnsValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TimeSeriesDataFrames.
 * <p/>
 * This class provides two views of a time series data frame: (1) an ID-based static view, (2) and a time-based 
 * dynamic view 
 */
public class TimeSeriesDataFrames<R, C, V> {

  private DataFrame<R, C, V> dataFrame;
  private C timeColumn;
  private C[] idColumns;

  /**
   * The id columns are those whose combined values identify a series. Time cells are read as Long.
   */
  public TimeSeriesDataFrames(final DataFrame<R, C, V> dataFrame, final C time, final C... ids) {
    this.dataFrame = dataFrame;
    this.timeColumn = time;
    this.idColumns = ids;
  }

  public Static<ColumnsValue, C, V> getStatic() {
    return new DefaultStatic(this.dataFrame);
  }

  public Dynamic<Long, C, V> getDynamic() {
    return new DefaultDynamic(this.dataFrame);
  }

  public interface Static<R, C, V> extends DataFrame<R, C, V> {

    MutableSingleSelection<Long> getTime();

  }

  /**
   * Rows are keyed by a ColumnsValue of the id column values. Columns are the source frame's columns,
   * unchanged.
   */
  public class DefaultStatic extends ReIndexedDataFrame<ColumnsValue, C, V, R, C> implements Static<ColumnsValue, C, V> {

    private final MutableSingleSelection<Long> time = new SimpleSingleSelection();
    /**
     * The source row of each row of the view, in the view's row order.
     */
    private List sourceRows = new ArrayList();

    public DefaultStatic(final DataFrame<R, C, V> dataFrame) {
      super(dataFrame, null);
      // Every change of the selected time replaces the recipe, so the row index is rebuilt.
      time.addSingleSelectionListener(new SingleSelectionListener<Long>() {
        public final void selectionChanged(final SingleSelectionEvent<Long> event) {
          updateRecipe();
        }
      });
      // Builds the first index at construction, before any time is selected.
      updateRecipe();
    }

    private void updateRecipe() {
      setRecipe(new IndexRecipe());
    }

    public MutableSingleSelection<Long> getTime() {
      return time;
    }

    @Override
    protected R getOriginalRow(final ColumnsValue row) {
      final int address = getRowIndex().getAddress(row);
      return (R) sourceRows.get(address);
    }

    private final class IndexRecipe implements ReIndexRecipe<ColumnsValue, C> {

      /**
       * Builds one key per source row at the selected time (every source row while no time is
       * selected), in source row order, with the id values in the order the id columns were given.
       * Each time cell must be a Long or null, otherwise the cast throws.
       */
      public final UniqueIndex<ColumnsValue> buildRowIndex() {
        final List list = new ArrayList();
        final List rows = new ArrayList();
        Lists.createTIntArrayList();
        for (final Object row : dataFrame.rows()) {
          final Long timeValue = (Long)dataFrame.getValueAt(row, timeColumn);
          if (time.isActive() && !time.getSelected().equals(timeValue)) {
            continue;
          }
          final Object[] keys = new Object[idColumns.length];
          for (int i = 0; i < idColumns.length; i++) {
            keys[i] = dataFrame.getValueAt(row, idColumns[i]);
          }
          list.add(new ColumnsValue(keys));
          rows.add(row);
        }
        sourceRows = rows;

        return new DefaultUniqueIndex(list);
      }

      /**
       * The column index is shared with the source frame rather than rebuilt.
       */
      public final UniqueIndex<C> buildColumnIndex() {
        return dataFrame.getColumnIndex();
      }

    }

  }

  public interface Dynamic<R, C, V> extends DataFrame<R, C, V> {

    MutableSingleSelection<V[]> getKeys();

  }

  /**
   * Rows are keyed by the Long times of the selected series' rows. Columns are the source frame's
   * columns, unchanged.
   */
  public class DefaultDynamic extends ReIndexedDataFrame<Long, C, V, R, C> implements Dynamic<Long, C, V> {

    private final MutableSingleSelection<V[]> keys = new SimpleSingleSelection();
    /**
     * The source row of each row of the view, in the view's row order.
     */
    private List sourceRows = new ArrayList();

    public DefaultDynamic(final DataFrame<R, C, V> dataFrame) {
      super(dataFrame, null);
      // Every change of the selected series replaces the recipe, so the row index is rebuilt.
      keys.addSingleSelectionListener(new SingleSelectionListener<V[]>() {
        public final void selectionChanged(final SingleSelectionEvent<V[]> event) {
          setRecipe(new TimeRecipe());
        }
      });
      setRecipe(new TimeRecipe());
    }

    /**
     * The id values of the selected series, one per id column, in their order.
     */
    public MutableSingleSelection<V[]> getKeys() {
      return keys;
    }

    @Override
    protected R getOriginalRow(final Long row) {
      final int address = getRowIndex().getAddress(row);
      return (R) sourceRows.get(address);
    }

    private final class TimeRecipe implements ReIndexRecipe<Long, C> {

      /**
       * One key per row of the selected series, its time, in source row order. With no series
       * selected there are no rows.
       */
      public final UniqueIndex<Long> buildRowIndex() {
        final List<Long> times = new ArrayList<Long>();
        final List rows = new ArrayList();
        if (keys.isActive()) {
          for (final Object row : dataFrame.rows()) {
            final Object[] values = new Object[idColumns.length];
            for (int i = 0; i < idColumns.length; i++) {
              values[i] = dataFrame.getValueAt(row, idColumns[i]);
            }
            if (Arrays.equals(values, keys.getSelected())) {
              times.add((Long) dataFrame.getValueAt(row, timeColumn));
              rows.add(row);
            }
          }
        }
        sourceRows = rows;
        return new DefaultUniqueIndex<Long>(times);
      }

      public final UniqueIndex<C> buildColumnIndex() {
        return dataFrame.getColumnIndex();
      }

    }
  }

}
