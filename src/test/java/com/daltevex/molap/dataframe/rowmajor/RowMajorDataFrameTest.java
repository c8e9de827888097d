/*
 * Tests the row-major data frame on an `ArrayRowsDataFrame`, covering row edits, listener events
 * and queries. Rows are `Object[]` arrays compared by identity. The first test edits rows and
 * checks their order, addresses and events. The other two check that comparisons, interval
 * overlaps and their `and`/`or` combinations return matches in row order, and how bounds and nulls
 * behave.
 */
package com.daltevex.molap.dataframe.rowmajor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltevex.molap.ArrayRowsDataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.rowmajor.RowMajorDataFrame.QueryBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class RowMajorDataFrameTest {

    /**
     * `List.equals` compares elements with `Object[].equals`, which is identity, so these
     * assertions check that the very same row arrays come back, not equal contents.
     */
    private static List<Object[]> list(Object[]... rows) {
        return Arrays.asList(rows);
    }

    /**
     * Copies the frame's row iteration into a list so it can be compared with `list(...)` in row
     * order.
     */
    private static List<Object[]> rows(ArrayRowsDataFrame frame) {
        List<Object[]> rows = new ArrayList<>();
        frame.rows().forEach(rows::add);
        return rows;
    }

    @Test
    void rowEditsKeepOrderAndAddressesAndNotifyListeners() {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("name");
        List<DataFrameEvent<Object[], String>> events = new ArrayList<>();
        frame.addDataFrameListener(events::add);
        Object[] a = frame.add("a"), b = frame.add("b"), c = frame.add("c");
        Object[] x = {"x"}, y = {"y"}, z = {"z"}, w = {"w"};
        // Inserting before `b` shifts `b` from address 1 to address 2, which the next two lines
        // check.
        frame.addBeforeRow(b, x);
        assertEquals(list(a, x, b, c), rows(frame));
        assertEquals(2, frame.getRowAddress(b));
        frame.addAfterRow(c, y);
        frame.replaceRow(x, z);
        frame.remove(b);
        frame.addRow(0, w);
        // Trace from a, x, b, c: `y` goes after `c`, `z` takes `x`'s slot, `b` is removed and `w`
        // goes in at address 0, giving w, a, z, c, y.
        assertEquals(list(w, a, z, c, y), rows(frame));
        assertEquals(3, frame.getRowIndex().getAddress(c));
        // A row that was replaced is no longer addressable and reports -1.
        assertEquals(-1, frame.getRowAddress(x));
        // One event per edit: three adds, insert-before, insert-after, replace, remove and add-at
        // give 8. Index 5 is the replace event, which carries the old and new rows; index 6 is the
        // removal.
        assertEquals(8, events.size());
        assertEquals(list(x, z), events.get(5).getRows());
        assertEquals(list(b), events.get(6).getRows());
    }

    @Test
    void queriesRetrieveMatchingRowsInRowOrder() {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("n", "start", "end");
        Object[] r1 = frame.add(1, 0, 5), r2 = frame.add(5, 5, 10), r3 = frame.add(9, 2, 8);
        QueryBuilder<Object[], String, Object> q = frame.getQueryBuilder();
        assertEquals(list(r2), frame.retrieve(q.equal("n", 5)));
        assertEquals(list(r1), frame.retrieve(q.smallerThan("n", 5)));
        assertEquals(list(r2, r3), frame.retrieve(q.greaterThanOrEqualTo("n", 5)));
        // Overlap with [5, 8]: `r1` ends at 5, which only touches the query start, so it is
        // excluded; `r2` [5, 10] and `r3` [2, 8] match.
        assertEquals(list(r2, r3), frame.retrieve(q.overlap("start", "end", 5, 8)));
        assertEquals(list(r2), frame.retrieve(q.and(q.equal("n", 5), q.overlap("start", "end", 5, 8))));
        // Results come back in row order (`r1` before `r3`), not in the order the `or` branches
        // are written.
        assertEquals(list(r1, r3), frame.retrieve(q.or(q.equal("n", 9), q.equal("n", 1))));
    }

    @Test
    void queryBoundsAndNulls() {
        ArrayRowsDataFrame frame = new ArrayRowsDataFrame("n", "start", "end");
        Object[] r1 = frame.add(1, 0, 5), r2 = frame.add(5, 5, 10);
        QueryBuilder<Object[], String, Object> q = frame.getQueryBuilder();
        assertEquals(list(r1), frame.retrieve(q.smallerThan("n", 5)));
        assertEquals(list(r1, r2), frame.retrieve(q.smallerThanOrEqualTo("n", 5)));
        assertEquals(list(), frame.retrieve(q.greaterThan("n", 5)));
        // A null bound in a `smallerThan` or `greaterThan` comparison matches no row.
        assertEquals(list(), frame.retrieve(q.smallerThan("n", null).or(q.greaterThan("n", null))));
        // [-3, 0] only touches `r1`'s start at 0, so nothing matches, the same boundary rule as at
        // the upper end.
        assertEquals(list(), frame.retrieve(q.overlap("start", "end", -3, 0)));
        // A null overlap bound matches no row.
        assertEquals(list(), frame.retrieve(q.overlap("start", "end", null, 8)));

        ArrayRowsDataFrame dates = new ArrayRowsDataFrame("n", "start", "end");
        Object[] d = dates.add(null, new Date(0), new Date(5));
        QueryBuilder<Object[], String, Object> dq = dates.getQueryBuilder();
        // Date intervals follow the same rule: the query starts at the row's end (5), so there is
        // no overlap, while a start of 4 overlaps.
        assertEquals(list(), dates.retrieve(dq.overlap("start", "end", new Date(5), new Date(8))));
        assertEquals(list(d), dates.retrieve(dq.overlap("start", "end", new Date(4), new Date(8))));
        // `equal` with null matches a cell that holds null, unlike the ordering comparisons.
        assertEquals(list(d), dates.retrieve(dq.equal("n", null)));
        assertEquals(list(), dates.retrieve(dq.equal("n", 1)));
    }
}
