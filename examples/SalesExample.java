/*
 * Groups a few sales by region and prints one line per region, then loads four places and four
 * weighted roads into node and link frames and prints a table of shortest distances and one path.
 * RecordFrame turns any row type into a frame through a function from a row and a column name to a
 * cell, so each frame here is a lambda over a record or a string. The cuboid reads the sales frame
 * when it is printed, so it sees every row added before that point. The distance table is indexed
 * by row address in the nodes frame, and each line is labelled with that address's key.
 */
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.MeanAggregation;
import com.daltevex.molap.aggregates.aggregation.MedianAggregation;
import com.daltevex.molap.dataframe.ColumnSeries;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.rowmajor.AbstractRowMajorDataFrame;
import com.daltevex.molap.network.FloydWarshall;
import com.daltevex.molap.network.LinksDataFrame;
import com.daltevex.molap.network.Network;
import com.daltevex.molap.network.NodesDataFrame;

/**
 * Aggregates a few sales by region, then finds the shortest paths in a small network.
 */
public class SalesExample {

    record Sale(String region, double amount) {
    }

    record Link(String from, String to, double weight) {
    }

    /**
     * A frame over row objects: each column reads one field of a row.
     */
    static class RecordFrame<R> extends AbstractRowMajorDataFrame<R, String, Object> {
        /**
         * Gives the cell for a row and a column name; getValueAt just applies it, so the frame
         * stores only the rows.
         */
        private final java.util.function.BiFunction<R, String, Object> cells;

        RecordFrame(java.util.function.BiFunction<R, String, Object> cells, String... columns) {
            super(columns);
            this.cells = cells;
        }

        @Override
        public Object getValueAt(R row, String column) {
            return cells.apply(row, column);
        }

        @Override
        public Class getColumnClass(String column) {
            return Object.class;
        }
    }

    public static void main(String[] args) {
        // Any column other than "region" reads the amount, so this one lambda serves both declared
        // columns.
        RecordFrame<Sale> sales = new RecordFrame<>((sale, column) -> column.equals("region") ? sale.region() : sale.amount(), "region", "amount");
        sales.addRow(new Sale("North", 120.0));
        sales.addRow(new Sale("South", 80.0));
        sales.addRow(new Sale("North", 200.0));
        sales.addRow(new Sale("East", 50.0));
        sales.addRow(new Sale("South", 40.0));
        sales.addRow(new Sale("North", 160.0));

        ColumnSeries<Sale, String, Object> amount = new ColumnSeries<>(sales, "amount");
        // aggregate with dimensionColumns true, followed by drillDown on "region", gives the
        // columns region, sum, mean and median. It gives one row per region in order of first
        // sale: North (120, 200, 160), South (80, 40) and East (50).
        DataFrame byRegion = sales.aggregate(true, new Aggregation[]{
                sales.getSum("amount").as("sum"),
                new MeanAggregation(amount).as("mean"),
                new MedianAggregation(amount).as("median")
        }).drillDown("region");
        for (Object region : byRegion.rows()) {
            StringBuilder line = new StringBuilder();
            for (Object column : byRegion.columns()) {
                line.append(byRegion.getColumnName(column)).append('=').append(byRegion.getValueAt(region, column)).append("  ");
            }
            System.out.println(line.toString().trim());
        }

        // Each place string is both its row and its only cell under "Name".
        RecordFrame<String> places = new RecordFrame<>((place, column) -> place, "Name");
        for (String place : new String[]{"A", "B", "C", "D"}) {
            places.addRow(place);
        }
        NodesDataFrame<String, String, Object> nodes = new NodesDataFrame<>(new SimpleSingleSelection<>());
        nodes.setProvidedDataFrame(places);

        // The default branch answers "w" and any other unknown column name with the weight.
        RecordFrame<Link> roads = new RecordFrame<>((link, column) -> switch (column) {
            case "From" -> link.from();
            case "To" -> link.to();
            default -> link.weight();
        }, "From", "To", "w");
        roads.addRow(new Link("A", "B", 2.0));
        roads.addRow(new Link("B", "C", 4.0));
        roads.addRow(new Link("C", "D", 1.0));
        roads.addRow(new Link("A", "D", 0.5));
        LinksDataFrame<String, Link, String, Object> links = new LinksDataFrame<>();
        links.setProvidedDataFrame(roads);

        // Selects the column "w" of the links frame; the network is given it beside the nodes and
        // links.
        SimpleSingleSelection<String> weight = new SimpleSingleSelection<>();
        weight.setSelected("w");
        FloydWarshall<String, Link> paths = new FloydWarshall<>(new Network<>(nodes, links, weight));
        // The bound 4 matches the four places added above. The direct A–D road weighs 0.5, while
        // the route through B and C adds 2 + 4 + 1 = 7.
        for (int s = 0; s < 4; s++) {
            StringBuilder line = new StringBuilder(nodes.getRowIndex().getKey(s) + ":");
            for (int t = 0; t < 4; t++) {
                line.append(String.format(" %s=%.3f", nodes.getRowIndex().getKey(t), paths.dist(s, t)));
            }
            System.out.println(line);
        }
        // Addresses 0 and 3 in the nodes index, not names, choose the endpoints.
        System.out.println("path A to D: " + paths.path(0, 3));
    }
}
