/*
 * Tests the views built over an ArrayRowsDataFrame: a WrappedDataFrame showing original, renamed
 * and derived columns, and the reindexed, ordered, column-removed and combined views. Each test
 * adds rows to a source or fires column events, then checks that the views show the change and
 * notify their listeners.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.ArrayRowsDataFrame;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DataFrameViewsTest {

    /**
     * A derived column that is true for every row. fire lets a test raise a column event for one
     * row, as if the column's value there had changed.
     */
    static class Flag extends WrappedDataFrame.NamedTypedColumn<Object[], Object> {
        Flag(String name) {
            super(name, Boolean.class);
        }

        public Object getValue(WrappedDataFrame<Object[], String, Object> frame, Object[] row) {
            return true;
        }

        void fire(Object[] row) {
            // The event carries the single row and this column's key, flag in these tests.
            notifyColumnChanged(new WrappedDataFrame.ColumnEvent<>(Collections.singletonList(row), getKey()));
        }
    }

    private static <T> List<T> list(Iterable<T> items) {
        List<T> result = new ArrayList<>();
        items.forEach(result::add);
        return result;
    }

    private static List<Object> column(DataFrame frame, String column) {
        List<Object> values = new ArrayList<>();
        for (Object row : frame.rows()) {
            values.add(frame.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void wrapperShowsOriginalRenamedAndDerivedColumnsAndFollowsOriginal() {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("a", "b", "c", "name");
        Object[] r1 = frame.add(2, null, 3.5, "x");
        frame.add("n/a", null, null, "y");
        WrappedDataFrame<Object[], String, Object> wrapper = new WrappedDataFrame<>(frame);
        List<DataFrameEvent<Object[], String>> events = new ArrayList<>();
        wrapper.addDataFrameListener(events::add);

        wrapper.addRenamedColumn("name", "label");
        wrapper.addOriginalColumns();
        // Adds a, b and c of each row. The first row gives 2 + 3.5 = 5.5, skipping its null b,
        // while the second row, with n/a and two nulls, gives null.
        WrappedDataFrame.SumColumn<Object[], String, Object> sum = new WrappedDataFrame.SumColumn<>("sum", "a", "b", "c");
        Flag flag = new Flag("flag");
        wrapper.addDerivedColumn(sum, flag);
        // Columns show in the order they were added: the renamed one first, then the four
        // originals, then the derived ones. name still shows beside its renamed copy label.
        assertEquals(List.of("label", "a", "b", "c", "name", "sum", "flag"), list(wrapper.columns()));
        assertEquals(List.of("x", "y"), column(wrapper, "label"));
        assertEquals(Arrays.asList(5.5, null), column(wrapper, "sum"));

        // Replaces the derived column under the same key and position, now summing a only, so r1
        // gives the Integer 2.
        wrapper.modifyColumn("sum", new WrappedDataFrame.SumColumn<>("sum", "a"));
        assertEquals(2, wrapper.getValueAt(r1, "sum"));
        wrapper.removeDerivedColumn(flag);
        assertEquals(List.of("label", "a", "b", "c", "name", "sum"), list(wrapper.columns()));

        events.clear();
        // One row added to the source gives a single event on the wrapper, and the renamed column
        // reads the new row.
        frame.add(1, 2, null, "z");
        assertEquals(List.of("x", "y", "z"), column(wrapper, "label"));
        assertEquals(1, events.size());
    }

    @Test
    void derivedColumnEventsReachWrapperOnlyWhileColumnIsShown() {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("a");
        Object[] row = frame.add(1);
        WrappedDataFrame<Object[], String, Object> wrapper = new WrappedDataFrame<>(frame);
        Flag flag = new Flag("flag");
        Flag replacement = new Flag("flag");
        wrapper.addDerivedColumn(flag);
        List<DataFrameEvent<Object[], String>> events = new ArrayList<>();
        wrapper.addDataFrameListener(events::add);

        flag.fire(row);
        assertEquals(1, events.size());
        assertEquals(List.of("flag"), list(events.get(0).getColumns()));
        assertEquals(List.<Object[]>of(row), list(events.get(0).getRows()));
        assertFalse(events.get(0).isStructureChanged());

        // After the swap only the shown column's events reach the wrapper, so the old flag is no
        // longer heard.
        wrapper.modifyColumn("flag", replacement);
        events.clear();
        flag.fire(row);
        assertTrue(events.isEmpty());
        replacement.fire(row);
        assertEquals(1, events.size());

        wrapper.removeDerivedColumn(replacement);
        events.clear();
        // A removed derived column is no longer heard.
        replacement.fire(row);
        assertTrue(events.isEmpty());
    }

    @Test
    void wrapperRenamesShownColumnAndRejectsTakenKey() {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("a", "b");
        Object[] row = frame.add(1, 2);
        WrappedDataFrame<Object[], String, Object> wrapper = new WrappedDataFrame<>(frame);
        wrapper.addOriginalColumns();
        // a now shows twice, as a and as alias, both reading the same cell.
        wrapper.addRenamedColumn("a", "alias");
        assertEquals(1, wrapper.getValueAt(row, "alias"));

        WrappedDataFrame<Object[], String, Object> other = new WrappedDataFrame<>(frame);
        other.addRenamedColumn("a", "x");
        // The key x is already taken by the first rename, so a second column under it fails with
        // an AssertionError.
        assertThrows(AssertionError.class, () -> other.addRenamedColumn("b", "x"));
    }

    @Test
    void viewsReindexOrderRemoveColumnsAndCombineFollowOriginal() {
        ArrayRowsDataFrame people = new ArrayRowsDataFrame("id", "name", "age");
        people.add("p1", "Ann", 30);
        people.add("p2", "Bob", null);
        people.add("p3", "Cid", 25);
        people.add("p4", "Dan", 25);
        ArrayRowsDataFrame cities = new ArrayRowsDataFrame("ref", "city");
        cities.add("p3", "Rome");
        cities.add("p1", "Oslo");
        cities.add("p9", "Nice");

        DataFrame byId = people.reindexRowsUsingColumn("id");
        // Ascending by age puts the null age first; the two ages of 25 keep their source order, p3
        // then p4.
        DataFrame ordered = people.orderRows(new SingleSortKey<>("age", SortOrder.ASCENDING));
        DataFrame slim = people.removeColumns(new String[]{"age"});
        // The result keeps every left row, p1 to p4, in left order. The right columns are null
        // where the right frame has no such key, and p9, with no left row, is dropped.
        DataFrame combined = new CombinedDataFrame<Object, String, Object>(byId, cities.reindexRowsUsingColumn("ref"),
                new CombinedDataFrame.LeftSemiJoinCombinedRecipe<>());

        assertEquals(List.of("p1", "p2", "p3", "p4"), list(byId.rows()));
        assertEquals(List.of("Bob", "Cid", "Dan", "Ann"), column(ordered, "name"));
        assertEquals(List.of("id", "name"), list(slim.columns()));
        assertEquals(List.of("id", "name", "age", "ref", "city"), list(combined.columns()));
        assertEquals(List.of("p1", "p2", "p3", "p4"), list(combined.rows()));
        assertEquals(Arrays.asList("Oslo", null, "Rome", null), column(combined, "city"));
        assertEquals("Cid", combined.getValueAt("p3", "name"));

        int[] heard = new int[1];
        for (DataFrame view : List.of(byId, ordered, slim, combined)) {
            view.addDataFrameListener(event -> heard[0]++);
        }
        // One source row reaches all four views, one event each.
        people.add("p5", "Eve", 20);
        assertEquals(4, heard[0]);
        assertEquals(20, byId.getValueAt("p5", "age"));
        // The new age 20 lands after the null age and before the two 25s.
        assertEquals(List.of("Bob", "Eve", "Cid", "Dan", "Ann"), column(ordered, "name"));
        // slim keeps the source row keys, so its fifth row is the new one.
        assertEquals("Eve", slim.getValueAt(list(slim.rows()).get(4), "name"));
        assertEquals(Arrays.asList("Oslo", null, "Rome", null, null), column(combined, "city"));

        // Adding to the right frame notifies only the combined view, where p2's new match shows
        // its city.
        cities.add("p2", "Bern");
        assertEquals(5, heard[0]);
        assertEquals("Bern", combined.getValueAt("p2", "city"));
    }

    @Test
    void combineListsColumnSharedByBothFramesOnce() {
        ArrayRowsDataFrame left = new ArrayRowsDataFrame("id", "name");
        left.add("p1", "Ann");
        ArrayRowsDataFrame right = new ArrayRowsDataFrame("id", "city");
        right.add("p1", "Oslo");
        DataFrame combined = new CombinedDataFrame<Object, String, Object>(left.reindexRowsUsingColumn("id"),
                right.reindexRowsUsingColumn("id"), new CombinedDataFrame.LeftSemiJoinCombinedRecipe<>());
        // id is in both frames and is listed once, at the left frame's position.
        assertEquals(List.of("id", "name", "city"), list(combined.columns()));
    }
}
