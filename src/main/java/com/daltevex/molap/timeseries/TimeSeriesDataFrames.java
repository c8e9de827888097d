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
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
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

  public Static<MultiKey, C, V> getStatic() {
    return new DefaultStatic(this.dataFrame);
  }

  public Dynamic<Long, C, V> getDynamic() {
    return new DefaultDynamic(this.dataFrame);
  }

  public interface Static<R, C, V> extends DataFrame<R, C, V> {

    MutableSingleSelection<Long> getTime();

  }

  /**
   * Rows are keyed by a MultiKey of the id column values. Columns are the source frame's columns,
   * unchanged.
   */
  public class DefaultStatic extends ReIndexedDataFrame<MultiKey, C, V, R, C> implements Static<MultiKey, C, V> {

    private final MutableSingleSelection<Long> time = new SimpleSingleSelection();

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


    private final class IndexRecipe implements ReIndexRecipe<MultiKey, C> {

      /**
       * Builds one key per source row, in source row order, with the id values in the order the id
       * columns were given. Each time cell must be a Long or null, otherwise the cast throws.
       */
      public final UniqueIndex<MultiKey> buildRowIndex() {
        final List list = new ArrayList();
        Lists.createTIntArrayList();
        for (final Object row : dataFrame.rows()) {
          final Long timeValue = (Long)dataFrame.getValueAt(row, timeColumn);
          final Object[] keys = new Object[idColumns.length];
          for (int i = 0; i < idColumns.length; i++) {
            final C idColumn = idColumns[i];

            keys[i] = dataFrame.getValueAt(row, idColumn);
          }
          list.add(new MultiKey(keys));
        }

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

  public class DefaultDynamic extends ReIndexedDataFrame<Long, C, V, R, C> implements Dynamic<Long, C, V> {

    public DefaultDynamic(final DataFrame<R, C, V> dataFrame) {
      super(dataFrame, null);
    }

    public MutableSingleSelection<V[]> getKeys() {
      return null;
    }
  }

}
