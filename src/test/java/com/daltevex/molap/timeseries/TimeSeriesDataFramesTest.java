/*
 * Tests two views over a frame of (id, t, value) rows. The static view keys rows by id at the
 * selected time. The dynamic view lists the times of the selected id series. Both views pick up
 * rows added to the source, and each notifies listeners when its selection or its source changes.
 */
package com.daltevex.molap.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import com.daltevex.molap.ArrayRowsDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.table.ColumnsValue;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TimeSeriesDataFramesTest {
  /**
   * Rebuilt for every test method, so each test starts with an empty frame.
   */
  private final ArrayRowsDataFrame frame = new ArrayRowsDataFrame("id", "t", "value");

  @Test
  void staticViewKeysRowsByIdAtSelectedTime() {
    frame.add("a", 1L, 10.0);
    frame.add("b", 1L, 20.0);
    TimeSeriesDataFrames.Static<ColumnsValue, String, Object> view =
        new TimeSeriesDataFrames<>(frame, "t", "id").getStatic();
    // Fresh `ColumnsValue` instances match the row keys, so keys compare by their values.
    assertEquals(List.of(new ColumnsValue("a"), new ColumnsValue("b")), rows(view));
    assertEquals(20.0, view.getValueAt(new ColumnsValue("b"), "value"));
    assertEquals(1L, view.getValueAt(new ColumnsValue("a"), "t"));

    frame.add("b", 2L, 21.0);
    frame.add("c", 2L, 30.0);
    List<DataFrameEvent<ColumnsValue, String>> events = new ArrayList<>();
    view.addDataFrameListener(events::add);
    view.getTime().setSelected(2L);
    // Moving the time to 2 fires one event that marks a structure change, since the set of ids
    // changes from a, b to b, c.
    assertEquals(1, events.size());
    assertTrue(events.get(0).isStructureChanged());
    assertEquals(List.of(new ColumnsValue("b"), new ColumnsValue("c")), rows(view));
    assertEquals(21.0, view.getValueAt(new ColumnsValue("b"), "value"));
    assertEquals(30.0, view.getValueAt(new ColumnsValue("c"), "value"));
  }

  @Test
  void dynamicViewFollowsSelectedSeries() {
    frame.add("a", 1L, 10.0);
    frame.add("b", 1L, 20.0);
    frame.add("a", 2L, 11.0);
    frame.add("b", 2L, 21.0);
    TimeSeriesDataFrames.Dynamic<Long, String, Object> view =
        new TimeSeriesDataFrames<>(frame, "t", "id").getDynamic();
    // With no series selected the view has no rows.
    assertEquals(List.of(), rows(view));
    // The selection is an array of key values, one for each key column, here just the id.
    view.getKeys().setSelected(new Object[] {"b"});
    assertEquals(List.of(1L, 2L), rows(view));
    assertEquals(20.0, view.getValueAt(1L, "value"));
    assertEquals(21.0, view.getValueAt(2L, "value"));
    view.getKeys().setSelected(new Object[] {"a"});
    assertEquals(List.of(1L, 2L), rows(view));
    assertEquals(11.0, view.getValueAt(2L, "value"));
    // Clearing the selection empties the view again.
    view.getKeys().setSelected(null);
    assertEquals(List.of(), rows(view));
  }

  @Test
  void dynamicViewFollowsSourceChanges() {
    frame.add("b", 1L, 20.0);
    TimeSeriesDataFrames.Dynamic<Long, String, Object> view =
        new TimeSeriesDataFrames<>(frame, "t", "id").getDynamic();
    view.getKeys().setSelected(new Object[] {"b"});
    assertEquals(List.of(1L), rows(view));
    List<DataFrameEvent<Long, String>> events = new ArrayList<>();
    view.addDataFrameListener(events::add);
    frame.add("a", 3L, 99.0);
    frame.add("b", 3L, 25.0);
    // Each add to the source fires an event, including the row for `a`, which is not the selected
    // series.
    assertEquals(2, events.size());
    assertEquals(List.of(1L, 3L), rows(view));
    assertEquals(25.0, view.getValueAt(3L, "value"));
  }

  private static <R> List<R> rows(DataFrame<R, ?, ?> view) {
    List<R> rows = new ArrayList<>();
    view.rows().forEach(rows::add);
    return rows;
  }
}
