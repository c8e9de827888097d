/*
 * Tests the aggregations over a small five-row frame grouped by region. Each cube row is a group,
 * and each column an aggregation named after its kind and series unless renamed with as. Region N
 * holds the amounts 1, 2 and 3, and S holds 10 and a null, so every expected figure can be traced
 * by hand. Helpers read a cube column as a list in group order, and compare numbers within 1e-9,
 * with null where no figure is expected.
 */
package com.daltevex.molap.aggregates;

import com.daltevex.molap.ArrayRowsDataFrame;
import com.daltevex.molap.aggregates.aggregation.*;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.ColumnSeries;
import com.daltevex.molap.series.Series;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.*;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

class AggregationTest {

    private static final GeometryFactory GEOMETRY = new GeometryFactory();

    private final ArrayRowsDataFrame frame = new ArrayRowsDataFrame("region", "amount", "place");
    /**
     * Field initializers and the instance block run in textual order, so this series is built over
     * the frame before the rows below are added.
     */
    private final Series amount = new ColumnSeries<>(frame, "amount");

    {
        frame.add("N", 1, point(0, 0));
        frame.add("N", 2, point(2, 4));
        // A 2 by 2 square spanning x 4 to 6 and y 0 to 2, whose centroid is (5, 1).
        frame.add("N", 3, GEOMETRY.toGeometry(new Envelope(4, 6, 0, 2)));
        frame.add("S", 10, point(10, 10));
        // With both amount and place null, this row gives S only one value, 10, for counts, means
        // and order statistics.
        frame.add("S", null, null);
    }

    private static Point point(double x, double y) {
        return GEOMETRY.createPoint(new Coordinate(x, y));
    }

    private static List<Object> list(Iterable<?> items) {
        List<Object> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    private static List<Object> cells(Cuboid cube, Object column) {
        List<Object> cells = new ArrayList<>();
        for (Object group : cube.getRowIndex()) {
            cells.add(cube.getValueAt((Group) group, column));
        }
        return cells;
    }

    /**
     * Only the first expected.length cells are checked. A null expectation asserts a null cell;
     * otherwise the cell must be a Number within 1e-9.
     */
    private static void assertFigures(Cuboid cube, Aggregation aggregation, Double... expected) {
        List<Object> cells = cells(cube, aggregation.getName());
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] == null) {
                assertNull(cells.get(i), aggregation.getName());
            } else {
                assertEquals(expected[i], ((Number) cells.get(i)).doubleValue(), 1e-9, aggregation.getName());
            }
        }
    }

    private Cuboid byRegion(Aggregation... aggregations) {
        // The flag true puts the region column in the cube ahead of the aggregation columns;
        // compare aggregate(false) further down.
        return frame.aggregate(true, aggregations).drillDown("region");
    }

    @Test
    void drillDownGivesARowPerRegionWithItsDimensionAndAggregationColumns() {
        SumAggregation sum = new SumAggregation(amount);
        // as("total") adds a second column with the same figures under a new name, while the
        // original keeps its default name Sum(amount).
        Cuboid cube = byRegion(sum, sum.as("total"), new CountAggregation(amount));

        assertEquals(asList("region", "Sum(amount)", "total", "Count(amount)"), list(cube.getColumnIndex()));
        assertEquals(asList("N", "S"), cells(cube, "region"));
        assertEquals(asList(6.0, 10.0), cells(cube, "total"));
        // Counts come back as Long and leave out S's null amount, hence 3 and 1.
        assertEquals(asList(3L, 1L), cells(cube, "Count(amount)"));
    }

    @Test
    void cuboidFollowsTheFrameAndTellsItsListeners() {
        SumAggregation sum = frame.getSum("amount");
        Cuboid cube = byRegion(sum);
        assertEquals(asList(6.0, 10.0), cells(cube, sum.getName()));
        List<Boolean> heard = new ArrayList<>();
        // Records the structure-changed flag of each event, one per added row.
        cube.addDataFrameListener(event -> heard.add(event.isStructureChanged()));

        frame.add("N", 4, null);
        frame.add("W", 5, null);

        assertEquals(asList("N", "S", "W"), cells(cube, "region"));
        // N gains 4, so 1 + 2 + 3 + 4 = 10, and the new group W is appended after S with 5.
        assertEquals(asList(10.0, 10.0, 5.0), cells(cube, sum.getName()));
        assertEquals(asList(true, true), heard);
    }

    @Test
    void distributiveAggregationsSkipMissingValuesAndFilteredRows() {
        Aggregation[] aggregations = {new MeanAggregation(amount), new MinAggregation(amount),
                new MaxAggregation(amount), new StdDevAggregation(amount),
                new SumAggregation(amount, row -> !Integer.valueOf(2).equals(((Object[]) row)[1])).as("not 2"),
                new DistributiveStatisticsAggregation(amount)};
        Cuboid cube = byRegion(aggregations);

        // Mean of N is (1 + 2 + 3) / 3 = 2; S's null is not counted, so S gives 10.
        assertFigures(cube, aggregations[0], 2.0, 10.0);
        assertFigures(cube, aggregations[1], 1.0, 10.0);
        assertFigures(cube, aggregations[2], 3.0, 10.0);
        // N's deviations from the mean 2 are -1, 0 and 1, so the variance over n is 2/3. S, with a
        // single value, gives 0.
        assertFigures(cube, aggregations[3], Math.sqrt(2.0 / 3), 0.0);
        assertFigures(cube, aggregations[4], 4.0, 10.0);
        DistributiveStatistics south = (DistributiveStatistics) cells(cube, aggregations[5].getName()).get(1);
        // South has one value, 10, and one missing cell, the null amount.
        assertEquals(asList(1L, 1L, 10.0), asList(south.getCount(), south.getCountOfMissing(), south.getSum()));
    }

    @Test
    void preAggregatedStdDevCombinesThePartsOfAllRows() {
        ArrayRowsDataFrame parts = new ArrayRowsDataFrame("squares", "sum", "count");
        parts.add(5.0, 3.0, 2);  // the values 1 and 2
        parts.add(9.0, 3.0, 1);  // the value 3
        StdDevAggregation sd = new StdDevAggregation(new ColumnSeries<>(parts, "squares"),
                new ColumnSeries<>(parts, "sum"), new ColumnSeries<>(parts, "count"));

        // Squares 5 + 9 = 14, sums 3 + 3 = 6 and count 3 give mean 2 and mean square 14/3, so the
        // variance is 14/3 - 4 = 2/3, the same as from the raw values. Without drillDown there is
        // one group, checked here.
        assertFigures(parts.aggregate(true, new Aggregation[]{sd}), sd, Math.sqrt(2.0 / 3));
    }

    @Test
    void orderStatisticsInterpolateWithinEachGroup() {
        Aggregation[] aggregations = {new MedianAggregation(amount), new FirstQuartileAggregation(amount),
                new ThirdQuartileAggregation(amount), new PercentileAggregation(amount, 90)};
        Cuboid cube = byRegion(aggregations);

        assertFigures(cube, aggregations[0], 2.0, 10.0);
        // Over the sorted values 1, 2, 3, the 25th percentile sits at position 0.25 * 2 = 0.5,
        // halfway from 1 to 2. The 75th sits at 1.5, giving 2.5, and the 90th at 1.8, giving 2 +
        // 0.8 = 2.8.
        assertFigures(cube, aggregations[1], 1.5, 10.0);
        assertFigures(cube, aggregations[2], 2.5, 10.0);
        assertFigures(cube, aggregations[3], 2.8, 10.0);
    }

    @Test
    void distinctAggregationsCountNullOnlyWhenAskedTo() {
        Series region = new ColumnSeries<>(frame, "region");
        Cuboid cube = byRegion(new CountDistinctAggregation(amount),
                new CountDistinctWithNullAggregation(amount), new FirstAggregation(amount));

        // S has 10 and a null: one distinct value without null, two with it. These counts are
        // Integers, unlike Count's Longs.
        assertEquals(asList(3, 1), cells(cube, "CountDistinct(amount)"));
        assertEquals(asList(3, 2), cells(cube, "CountDistinctWithNull(amount)"));
        // The first amount of each group in row order: 1 for N, 10 for S.
        assertEquals(asList(1, 10), cells(cube, "First(amount)"));
        // Over the whole frame, with no drillDown, region has the two distinct values N and S.
        assertEquals(asList(2), cells(frame.aggregate(true, new Aggregation[]{
                new CountDistinctAggregation(region)}), "CountDistinct(region)"));
    }

    @Test
    void centroidIsTheUnweightedMeanOfTheGeometriesCentroids() {
        List<Object> centroids = cells(byRegion(frame.getCentroid("place")), "Centroid(place)");

        // The mean of the centroids (0, 0), (2, 4) and (5, 1) is (7/3, 5/3). The square counts
        // once, like a point, whatever its area.
        assertTrue(point(7 / 3.0, 5 / 3.0).equalsExact((Point) centroids.get(0), 1e-9));
        // S's null place is skipped, leaving the point (10, 10).
        assertTrue(point(10, 10).equalsExact((Point) centroids.get(1), 1e-9));
    }

    @Test
    void aggregateWithoutDrillDownOrWithoutDimensionColumns() {
        SumAggregation sum = new SumAggregation(amount);
        // Without drillDown there is one group over all rows: 1 + 2 + 3 + 10 = 16.
        Cuboid all = frame.aggregate(true, new Aggregation[]{sum});
        // With false, drilling down still groups by region, but the cube shows only the
        // aggregation column.
        Cuboid hidden = frame.aggregate(false, new Aggregation[]{sum}).drillDown("region");

        assertEquals(asList("Sum(amount)"), list(all.getColumnIndex()));
        assertFigures(all, sum, 16.0);
        assertEquals(asList("Sum(amount)"), list(hidden.getColumnIndex()));
        assertFigures(hidden, sum, 6.0, 10.0);
    }

    @Test
    void combinatorsCombineBothOperandsPerGroup() {
        SumAggregation sum = new SumAggregation(amount);
        CountAggregation count = new CountAggregation(amount);
        Aggregation[] combined = {sum.add(count), sum.substract(count), sum.multiply(count),
                sum.divide(count), sum.min(count), sum.max(count)};
        // Per region {N, S}, with sum {6, 10} and count {3, 1}: for example 6 + 3 = 9, 6 / 3 = 2,
        // 10 * 1 = 10 and min(6, 3) = 3.
        double[][] expected = {{9, 11}, {3, 9}, {18, 10}, {2, 10}, {3, 1}, {6, 10}};
        Cuboid cube = byRegion(combined);

        for (int i = 0; i < combined.length; i++) {
            assertFigures(cube, combined[i], expected[i][0], expected[i][1]);
        }
    }

    @Test
    void combinatorsGiveNullForAZeroDivisorOrAMissingOrNonNumericOperand() {
        SumAggregation sum = new SumAggregation(amount);
        MinAggregation noNumbers = new MinAggregation(new ColumnSeries<>(frame, "place"));
        // sum - sum is 0, so the first divide has a zero divisor. The Min over place is the
        // missing or non-numeric operand, and the centroid operand is a Point.
        Aggregation[] combined = {sum.divide(sum.substract(sum)).as("zero"), sum.add(noNumbers).as("missing"),
                sum.add(frame.getCentroid("place")).as("point")};
        Cuboid cube = byRegion(combined);

        assertFigures(cube, combined[0], null, null);
        assertFigures(cube, combined[1], null, null);
        assertFigures(cube, combined[2], null, null);
    }

    @Test
    void groupsWithoutValuesGiveNoFigures() {
        // The NaN amount forms a new group E with no finite value, at cube row 2 after N and S.
        frame.add("E", Double.NaN, null);
        Aggregation[] aggregations = {new MeanAggregation(amount), new MinAggregation(amount),
                new MedianAggregation(amount), new StdDevAggregation(amount)};
        Cuboid cube = byRegion(aggregations);

        for (Aggregation aggregation : aggregations) {
            assertNull(cells(cube, aggregation.getName()).get(2), aggregation.getName());
        }
        Aggregation[] sums = {new SumAggregation(amount), new StdDevAggregation(amount, amount, amount).as("parts")};
        Cuboid sumsByRegion = byRegion(sums);
        // For E, Sum over no values is 0.0, while the pre-aggregated StdDev, fed the NaN as
        // squares, sum and count, gives NaN.
        assertEquals(asList(0.0, Double.NaN), asList(cells(sumsByRegion, "Sum(amount)").get(2), cells(sumsByRegion, "parts").get(2)));
        // A frame with no rows still aggregates to one group, whose Sum is 0.0.
        Cuboid empty = new ArrayRowsDataFrame("amount").aggregate(true, sums);
        assertEquals(1, empty.getRowIndex().size());
        assertEquals(0.0, cells(empty, "Sum(amount)").get(0));
    }

    @Test
    void wholeSeriesFiguresCountNonFiniteNullAndNonNumericAsMissing() {
        ArrayRowsDataFrame values = new ArrayRowsDataFrame("v");
        // The finite numbers are 3, -2 and 7.5, summing 8.5. NaN, null, "x" and negative infinity
        // are the four missing.
        for (Object value : new Object[]{Double.NaN, 3, null, -2, "x", Double.NEGATIVE_INFINITY, 7.5}) {
            values.add(value);
        }
        Series v = new ColumnSeries<>(values, "v");
        DistributiveStatistics stats = new DistributiveStatisticsAggregation(v).getValue();

        assertEquals(7.5, new MaxAggregation(v).getValue());
        // Min returns the cell as stored, the Integer -2, not a Double.
        assertEquals(-2, new MinAggregation(v).getValue());
        assertEquals(asList(3L, 4L, 8.5), asList(stats.getCount(), stats.getCountOfMissing(), stats.getSum()));
    }
}
