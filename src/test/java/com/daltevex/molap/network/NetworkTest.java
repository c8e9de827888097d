/*
 * Tests the network layer: nodes and links drawn from frames, aggregation of nodes, and all-pairs
 * shortest paths with `FloydWarshall`. Links A→B, B→C, C→A and D→A carry a weight `w`. Nodes A to
 * E have a group and a JTS point; D has no point and E has no links. Node addresses follow the
 * insertion order A=0 … E=4, so the integer arguments to `dist` and `path` are those addresses.
 * Link weights act as strengths: the expected distance of a link is 1/w, and links can be used in
 * either direction.
 */
package com.daltevex.molap.network;

import static org.junit.jupiter.api.Assertions.*;

import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.molap.ArrayRowsDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.matrix.Matrix;
import com.daltevex.molap.dataframe.rowmajor.AbstractRowMajorDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

class NetworkTest {
    /**
     * JUnit Jupiter creates a new test instance per method by default, so these fixtures are
     * rebuilt for every test. The rows and nodes that some tests add do not carry over to others.
     */
    private final ArrayRowsDataFrame linkFrame = new ArrayRowsDataFrame("From", "To", "w");
    private final Object[] ab = linkFrame.add("A", "B", 2), bc = linkFrame.add("B", "C", 3),
            ca = linkFrame.add("C", "A", 1), da = linkFrame.add("D", "A", 4);
    private final NodeFrame nodeFrame = new NodeFrame("group", "Point").node("A", "x", pt(0, 0))
            .node("B", "x", pt(2, 4)).node("C", "y", pt(1, 1)).node("D", "y", null).node("E", "y", pt(3, 3));
    private final SimpleSingleSelection<String> weight = new SimpleSingleSelection<>();

    @Test
    void aggregatesNodesByWeightSumsAndByGroup() {
        weight.setSelected("w");
        DataFrame<String, String, Object> byNode = new AggregatedNodesDataFrame<>(nodes(nodeFrame), links(), weight, new SimpleSingleSelection<>());
        assertEquals(List.of("A", "B", "C", "D", "E"), rows(byNode));
        // Rows of the expected table are out-sum, in-sum and total per node. For example, A sends
        // 2 (to B) and receives 1 + 4 (from C and D), for a total of 7. E has no links, so each of
        // its sums is null rather than 0.
        Double[][] expected = {{2.0, 3.0, 1.0, 4.0, null}, {5.0, 2.0, 3.0, null, null}, {7.0, 5.0, 4.0, 4.0, null}};
        String[] columns = {"-> w", "<- w", "w"};
        for (int c = 0; c < 3; c++) {
            for (int n = 0; n < 5; n++) {
                assertEquals(expected[c][n], byNode.getValueAt("ABCDE".substring(n, n + 1), columns[c]), columns[c] + n);
            }
        }

        SimpleSingleSelection<String> aggregateBy = new SimpleSingleSelection<>();
        aggregateBy.setSelected("group");
        DataFrame<String, String, Object> byGroup = new AggregatedNodesDataFrame<>(nodes(nodeFrame), links(), new SimpleSingleSelection<>(), aggregateBy);
        assertEquals(List.of("x", "y"), rows(byGroup));
        // Group x holds A (0,0) and B (2,4), whose mean is (1,2). Group y averages C (1,1) and E
        // (3,3) to (2,2), and D's null point is left out.
        assertEquals(pt(1, 2), byGroup.getValueAt("x", "Point"));
        assertEquals(pt(2, 2), byGroup.getValueAt("y", "Point"));
    }

    @Test
    void groupsWithoutPointAreSortedAscending() {
        SimpleSingleSelection<String> aggregateBy = new SimpleSingleSelection<>();
        aggregateBy.setSelected("group");
        NodeFrame frame = new NodeFrame("group").node("A", "y").node("B", "x").node("C", "y");
        DataFrame<String, String, Object> byGroup = new AggregatedNodesDataFrame<>(nodes(frame), links(), weight, aggregateBy);
        // Groups come out sorted (x before y) even though y is seen first. With no `Point` column,
        // `group` is the only column.
        assertEquals(List.of("x", "y"), rows(byGroup));
        assertEquals(List.of("group"), rows(byGroup.getColumnIndex()));
    }

    @Test
    void nodesTellOfANewRowIndexOnlyWhileItIsShown() {
        NodesDataFrame<String, String, Object> nodes = new NodesDataFrame<>(new SimpleSingleSelection<>());
        List<Object> events = new ArrayList<>();
        nodes.addDataFrameListener(events::add);
        // While no provided frame is set, the row index given here is the visible one, so setting
        // it fires one event.
        nodes.setRowIndex(new DefaultUniqueIndex<>("A", "B"));
        assertEquals(List.of("A", "B"), rows(nodes));
        assertEquals(1, events.size());
        nodes.setProvidedDataFrame(nodeFrame);
        events.clear();
        // Once a provided frame is set, its rows are shown instead, so a new row index changes
        // nothing visible and fires no event.
        nodes.setRowIndex(new DefaultUniqueIndex<>("C"));
        assertEquals(List.of("A", "B", "C", "D", "E"), rows(nodes));
        assertTrue(events.isEmpty());
    }

    @Test
    void floydWarshallGivesShortestPathsAndMatrices() {
        weight.setSelected("w");
        FloydWarshall<String, Object[]> fw = new FloydWarshall<>(new Network<>(nodes(nodeFrame), links(), weight));
        // B to A uses link A→B backwards: 1/2 = 0.5.
        assertEquals(0.5, fw.dist(1, 0), 1e-9);
        assertEquals(List.<Object[]>of(ab), fw.path(1, 0));
        // A→B→C costs 1/2 + 1/3 ≈ 0.833, which beats the direct C–A link at 1/1 = 1.
        assertEquals(1 / 2.0 + 1 / 3.0, fw.dist(0, 2), 1e-9);
        assertEquals(List.of(ab, bc), fw.path(0, 2));
        // D→A→B→C costs 0.25 + 0.5 + 0.333 ≈ 1.083, which is less than D→A→C at 0.25 + 1 = 1.25.
        assertEquals(List.of(da, ab, bc), fw.path(3, 2));
        assertEquals(List.<Object[]>of(da), fw.path(0, 3));
        // E is isolated: the distance is infinite and there is no path (null).
        assertEquals(Double.POSITIVE_INFINITY, fw.dist(4, 0));
        assertNull(fw.path(4, 0));
        Matrix byAddress = fw.getDistanceMatrix();
        Matrix<String, String> byNode = fw.getNodeDistanceMatrix();
        for (int s = 0; s < 5; s++) {
            for (int t = 0; t < 5; t++) {
                String ns = "ABCDE".substring(s, s + 1), nt = "ABCDE".substring(t, t + 1);
                assertEquals(fw.dist(s, t), byAddress.getDouble(s, t), 1e-9);
                assertEquals(fw.dist(s, t), byNode.getDouble(ns, nt), 1e-9);
                // A matrix cell counts as available exactly when the distance is finite, whether
                // the matrix is looked up by address or by node key.
                assertEquals(Double.isFinite(fw.dist(s, t)), byAddress.isAvailable(s, t), ns + nt);
                assertEquals(Double.isFinite(fw.dist(s, t)), byNode.isAvailable(ns, nt), ns + nt);
            }
        }
    }

    @Test
    void linkWeightRules() {
        nodeFrame.node("F", "z", null);
        linkFrame.add("B", "A", 1);    // heavier reverse link keeps 1/2
        linkFrame.add("C", "B", 6);    // lighter reverse link replaces 1/3 with 1/6
        linkFrame.add("A", "A", 10);   // self-link ignored
        linkFrame.add("D", "E", 0);    // zero weight is distance 0
        linkFrame.add("F", "E", null); // missing weight
        weight.setSelected("w");
        FloydWarshall<String, Object[]> fw = new FloydWarshall<>(new Network<>(nodes(nodeFrame), links(), weight));
        assertEquals(0.5, fw.dist(0, 1), 1e-9);
        assertEquals(1 / 6.0, fw.dist(1, 2), 1e-9);
        assertEquals(0.0, fw.dist(0, 0));
        assertEquals(0.0, fw.dist(3, 4));
        // A link with no weight makes the distance between its nodes NaN, and no path is given.
        assertTrue(Double.isNaN(fw.dist(5, 4)));
        assertNull(fw.path(5, 4));
        FloydWarshall<String, Object[]> unweighted = new FloydWarshall<>(new Network<>(nodes(nodeFrame), links(), new SimpleSingleSelection<>()));
        // With no weight column selected, every link costs 1, so A to C takes the direct C–A link.
        assertEquals(1.0, unweighted.dist(0, 2));
    }

    @Test
    void negativeWeightAndBadVertexThrow() {
        linkFrame.add("E", "D", -1);
        weight.setSelected("w");
        FloydWarshall<String, Object[]> fw = new FloydWarshall<>(new Network<>(nodes(nodeFrame), links(), weight));
        assertThrows(UnsupportedOperationException.class, () -> fw.dist(0, 1));
        assertThrows(UnsupportedOperationException.class, () -> fw.path(0, 1));
        // Address 5 is out of range for five nodes. The range check is expected to fail with
        // `IllegalArgumentException` even though the network also holds a negative weight.
        assertThrows(IllegalArgumentException.class, () -> fw.dist(0, 5));
        assertThrows(IllegalArgumentException.class, () -> fw.path(-1, 0));
    }

    private static Point pt(double x, double y) {
        return new GeometryFactory().createPoint(new Coordinate(x, y));
    }

    private static <T> List<T> rows(Iterable<T> keys) {
        List<T> list = new ArrayList<>();
        keys.forEach(list::add);
        return list;
    }

    private static <T> List<T> rows(DataFrame<T, ?, ?> frame) {
        return rows(frame.rows());
    }

    private static NodesDataFrame<String, String, Object> nodes(NodeFrame frame) {
        NodesDataFrame<String, String, Object> nodes = new NodesDataFrame<>(new SimpleSingleSelection<>());
        nodes.setProvidedDataFrame(frame);
        return nodes;
    }

    /**
     * Not static, because it wraps this instance's `linkFrame`.
     */
    private LinksDataFrame<String, Object[], String, Object> links() {
        LinksDataFrame<String, Object[], String, Object> links = new LinksDataFrame<>();
        links.setProvidedDataFrame(linkFrame);
        return links;
    }

    /** Rows are the node keys; cells come from a map. */
    private static final class NodeFrame extends AbstractRowMajorDataFrame<String, String, Object> {
        /**
         * Maps each node key to its values, stored in column order.
         */
        private final Map<String, Object[]> cells = new HashMap<>();

        NodeFrame(String... columns) {
            super(columns);
        }

        /**
         * Appends the key as a row and returns this frame so calls can be chained. Values must
         * follow the constructor's column order.
         */
        NodeFrame node(String key, Object... values) {
            cells.put(key, values);
            addRow(key);
            return this;
        }

        @Override
        public Object getValueAt(String row, String column) {
            // Looks up the column's address in the value array. Example: with columns (group,
            // Point), `node("A", "x", p)` gives `"x"` at 0 and `p` at 1. A node given fewer values
            // than there are columns throws `ArrayIndexOutOfBoundsException` here.
            return cells.get(row)[getColumnIndex().getAddress(column)];
        }

        @Override
        public Class getColumnClass(String column) {
            return Object.class;
        }
    }
}
