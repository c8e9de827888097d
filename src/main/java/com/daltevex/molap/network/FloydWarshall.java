/*
 * Computes shortest distances between every pair of network vertices by Floyd-Warshall, all in the
 * constructor. The constructor first turns links into a dense distance matrix, in one of two ways
 * chosen by mode: directed distances of max weight minus weight, or 1/weight written both ways and
 * merged for parallel or opposite links. Relaxation then fills dist, and for each pair edges keeps
 * the last link on the best path. Two Matrix views read dist by int address or by node key, and
 * the Min, Max and Mean modes merge the two directions there. path and dist answer queries and
 * refuse them once a negative cycle is found.
 */
package com.daltevex.molap.network;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.dataframe.matrix.AbstractMatrix;
import com.daltevex.molap.dataframe.matrix.Matrix;
import com.daltevex.molap.index.UniqueIndex;

import java.util.LinkedList;

/**
 * All-pairs shortest paths over a network using the Floyd-Warshall algorithm.
 */
public class FloydWarshall<Node, Link> {
    private final Network<Node, Link, ?, ?> network;
    /**
     * Set when relaxation finds a negative diagonal entry. path and dist then throw instead of
     * returning values.
     */
    private boolean negativeCycle;
    /**
     * Indexed by vertex address from the network's vertices index. POSITIVE_INFINITY means no path
     * is known, and NaN comes from links without a weight.
     */
    final double[][] dist;
    /**
     * edges[s][t] is the link entering t on the best known path from s, or null. path walks it
     * backward.
     */
    private final Link[][] edges;

    /**
     * Directed keeps dist one-way. Min, Max and Mean build a two-way matrix, and the getDouble
     * views merge fr and rf with min, max or average.
     */
    enum Mode {
        Directed,
        Min,
        Max,
        Mean
    }

    final Mode mode = Mode.Min;

    /**
     * Value the Min, Max and Mean views return when neither direction is finite. It stays 0 until
     * the constructor finishes relaxation without a negative cycle, and only then becomes
     * POSITIVE_INFINITY.
     */
    double unreachable = 0;

    private final boolean enabled = true;

    /**
     * Floyd-Warshall with weighted digraph
     */
    public FloydWarshall(final Network<Node, Link, ?, ?> network) {
        final long startTime = System.currentTimeMillis();
        this.network = network;
        final int vertexCount = network.getVerticesCount();
        this.dist = new double[vertexCount][vertexCount];
        // Link erases to Object, so casting an Object array passes at runtime.
        this.edges = (Link[][]) new Object[vertexCount][vertexCount];

        System.out.println("Starting Floyd-Warshall algorithm on network with " + vertexCount + " vertices");

        for (int v = 0; v < vertexCount; v++) {
            for (int w = 0; w < vertexCount; w++) {
                // Zero on the diagonal and infinity elsewhere, so any pair not set by a link
                // counts as unreachable.
                if (v == w) dist[v][w] = 0.0;
                else        dist[v][w] = Double.POSITIVE_INFINITY;
            }
        }

        final DistributiveStatistics<Number> weightDistributiveStatistics;
        // The weight statistics are read only by the Directed branch, where weights become
        // distances.
        if (network.getWeightSelection().isActive()) {
            weightDistributiveStatistics = network.getWeightDistributiveStatistics();
        } else {
            weightDistributiveStatistics = null;
        }
        double maxDistance = -Double.MAX_VALUE;

        System.out.println("Initialized distance matrix in " + (System.currentTimeMillis() - startTime) + " ms");
        long initStartTime = System.currentTimeMillis();
        switch (mode) {
            case Directed:
                for (int i = 0; i < network.getVerticesCount(); i++) {
                    final Node node = network.getVerticesIndex().getKey(i);
                    final Iterable<Link> edgesFrom = network.getEdgesFrom(node);
                    for (Link link : edgesFrom) {
                        int j = network.getVerticesIndex().getAddress(network.getFrom(link));
                        int k = network.getVerticesIndex().getAddress(network.getTo(link));
                        // A link is skipped when either endpoint has a negative address in the
                        // vertices index.
                        if (j < 0 || k < 0) continue;

                        final double weight0 = ((Number) network.getWeight(link)).doubleValue();
                        final double distance;
                        if (weightDistributiveStatistics != null) {
                            // Heavier links become shorter. For example, a maximum weight of 10
                            // and a link weight of 3 give a distance of 7, and the heaviest link
                            // gets 0.
                            distance = weightDistributiveStatistics.getMaximum().doubleValue() - weight0;
                        } else {
                            distance = weight0;
                        }
                        // A later link between the same pair overwrites the earlier one, so only
                        // the last link read is kept.
                        this.dist[j][k] = distance;
                        this.edges[j][k] = link;
                        maxDistance = Math.max(maxDistance, distance);
                    }
                    // A self-loop of non-negative distance is reset to 0 with no link. A negative
                    // self-loop is kept so the check at 270 reports it as a negative cycle.
                    if (this.dist[i][i] >= 0.0) {
                        this.dist[i][i] = 0.0;
                        this.edges[i][i] = null;
                    }
                }
                break;
            case Min:
            case Max:
            case Mean:
                for (final Link link : network.getLinksDataFrame().rows()) {
                    final Node source = network.getFrom(link);
                    final Node target = network.getTo(link);
                    // Self-loops are not read in these modes, so the diagonal stays 0.
                    if (!source.equals(target)) {
                        int j = network.getVerticesIndex().getAddress(source);
                        int k = network.getVerticesIndex().getAddress(target);

                        final double distance;
                        final Number weight = (Number) network.getWeight(link);
                        if (weight != null) {
                            final double weight0 = weight.doubleValue();
                            // Weight is turned into a distance as 1/weight, so weight 2 gives 0.5.
                            // A zero weight gives 0 rather than the infinity that 1/0 would give.
                            if (weight0 == 0.0) {
                                distance = 0.0;
                            } else {
                                distance = 1.0 / weight0;
                            }
                        } else {
                            // A missing weight gives NaN. Every comparison with NaN is false, so
                            // relaxation at 261 never replaces that entry, and sums through it
                            // never win.
                            distance = Double.NaN;
                        }

                        final double d1;
                        // edges[k][j] is filled both by an opposite link and, through 237, by any
                        // earlier link between the same pair. Either way the new distance is
                        // merged with the stored one. For example, A->B of weight 2 (0.5) then
                        // B->A of weight 4 (0.25) gives 0.25 both ways under Min, 0.5 under Max,
                        // and 0.375 under Mean.
                        if (this.edges[k][j] != null) {
                            switch (mode) {
                                case Min:
                                    d1 = Math.min(distance, this.dist[k][j]);
                                    break;
                                case Max:
                                    d1 = Math.max(distance, this.dist[k][j]);
                                    break;
                                case Mean:
                                    d1 = (distance + this.dist[k][j]) / 2.0;
                                    break;
                                default:
                                    throw new IllegalStateException();
                            }
                        } else {
                            // Recording the link in the reverse slot makes the pair two-way, so
                            // later links between the two vertices take the merge path above.
                            this.edges[k][j] = link;
                            d1 = distance;
                        }
                        // Both directions get the same value, so the matrix stays symmetric before
                        // relaxation.
                        this.dist[j][k] = d1;
                        this.dist[k][j] = d1;
                        this.edges[j][k] = link;
                        maxDistance = Math.max(maxDistance, d1);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException();
        }

        System.out.println("Initialized distances using edge-weighted digraph's " + (System.currentTimeMillis() - initStartTime) + " ms");
        final long updatesStartTime = System.currentTimeMillis();


        // Floyd-Warshall updates
        for (int i = 0; i < vertexCount; i++) {
            for (int j = 0; j < vertexCount; j++) {
                // For j other than i, edges[j][i] null means dist[j][i] is still infinite, so no
                // sum through i can beat an entry. For j equal to i, the 0 diagonal adds nothing.
                if (this.edges[j][i] == null) continue;  // optimization
                for (int k = 0; k < vertexCount; k++) {
                    final double distance = this.dist[j][i] + this.dist[i][k];
                    // A strict comparison, so ties keep the link already stored, and NaN on either
                    // side never updates.
                    if (this.dist[j][k] > distance) {
                        this.dist[j][k] = distance;
                        if (Double.isFinite(distance)) {
                            maxDistance = Math.max(maxDistance, distance);
                        }
                        // The path from j to k now ends like the path from i to k, so its last
                        // link is copied from edges[i][k].
                        this.edges[j][k] = this.edges[i][k];
                    }
                }
                // check for negative cycle
                if (this.dist[j][j] < 0.0) {
                    negativeCycle = true;
                    System.err.println("Negative cycle");
                    return;
                }
            }
        }
        System.out.println("Floyd-Warshall updates completed in " + (System.currentTimeMillis() - updatesStartTime) + " ms");

        unreachable = Double.POSITIVE_INFINITY;
        final long endTime = System.currentTimeMillis();
        System.out.println("Completed Floyd-Warshall algorithm in " + (endTime - startTime) + " ms");
    }


    public Matrix getDistanceMatrix() {
        return new AbstractMatrix() {
            @Override
            public boolean isAvailable(int row, int column) {
                // The int view treats the diagonal as available whatever its value.
                if (row == column) {
                    return true;
                }
                switch (mode) {
                    case Directed:
                        return Double.isFinite(dist[row][column]);
                    case Min:
                    case Max:
                    case Mean:
                        // In the merged modes, a pair is available when either direction is
                        // finite, matching the fallback in getDouble.
                        return Double.isFinite(dist[row][column]) ||
                                Double.isFinite(dist[column][row]);
                }
                return false;
            }

            @Override
            public double getDouble(int row, int column) {
                switch (mode) {
                    case Directed:
                        return dist[row][column];
                    case Min: {
                        // In the merged modes, fr is row to column and rf is column to row. If
                        // only one is finite, it is returned as it is, for example fr 0.5 and rf
                        // infinite give 0.5. If both are infinite, unreachable is returned. Only
                        // when both are finite does the mode's min, max or mean apply. NaN is not
                        // infinite, so it reaches that last step.
                        final double fr = dist[row][column];
                        final double rf = dist[column][row];
                        if (Double.isInfinite(fr)) {
                            if (Double.isInfinite(rf)) {
                                return unreachable;
                            } else {
                                return rf;
                            }
                        } else if (Double.isInfinite(rf)) {
                            return fr;
                        } else {
                            return Math.min(fr, rf);
                        }
                    }
                    case Max: {
                        final double fr = dist[row][column];
                        final double rf = dist[column][row];
                        if (Double.isInfinite(fr)) {
                            if (Double.isInfinite(rf)) {
                                return unreachable;
                            } else {
                                return rf;
                            }
                        } else if (Double.isInfinite(rf)) {
                            return fr;
                        } else {
                            return Math.max(fr, rf);
                        }
                    }
                    case Mean: {
                        final double fr = dist[row][column];
                        final double rf = dist[column][row];
                        if (Double.isInfinite(fr)) {
                            if (Double.isInfinite(rf)) {
                                return unreachable;
                            } else {
                                return rf;
                            }
                        } else if (Double.isInfinite(rf)) {
                            return fr;
                        } else {
                            return (fr + rf) / 2;
                        }
                    }
                    default:
                        throw new IllegalStateException();
                }
            }

            @Override
            public UniqueIndex getRowIndex() {
                // Both axes use the network's vertices index, so int addresses here match the rows
                // and columns of dist.
                return network.getVerticesIndex();
            }

            @Override
            public UniqueIndex getColumnIndex() {
                return network.getVerticesIndex();
            }

        };
    }

    public Matrix getNodeDistanceMatrix() {
        // Same reads as the int view, with each node turned into an address through the vertices
        // index on every call. There is no diagonal shortcut, so the diagonal is available only
        // when dist holds a finite value there.
        return new AbstractMatrix<Node, Node>() {
            @Override
            public boolean isAvailable(Node row, Node column) {
                switch (mode) {
                    case Directed:
                        return Double.isFinite(dist[network.getVerticesIndex().getAddress(row)][network.getVerticesIndex().getAddress(column)]);
                    case Min:
                    case Max:
                    case Mean:
                        return Double.isFinite(dist[network.getVerticesIndex().getAddress(row)][network.getVerticesIndex().getAddress(column)]) ||
                                Double.isFinite(dist[network.getVerticesIndex().getAddress(column)][network.getVerticesIndex().getAddress(row)]);
                }
                return false;
            }

            @Override
            public double getDouble(Node row, Node column) {
                switch (mode) {
                    case Directed:
                        return dist[network.getVerticesIndex().getAddress(row)][network.getVerticesIndex().getAddress(column)];
                    case Min: {
                        final double fr = dist[network.getVerticesIndex().getAddress(row)][network.getVerticesIndex().getAddress(column)];
                        final double rf = dist[network.getVerticesIndex().getAddress(column)][network.getVerticesIndex().getAddress(row)];
                        if (Double.isInfinite(fr)) {
                            if (Double.isInfinite(rf)) {
                                return unreachable;
                            } else {
                                return rf;
                            }
                        } else if (Double.isInfinite(rf)) {
                            return fr;
                        } else {
                            return Math.min(fr, rf);
                        }
                    }
                    case Max: {
                        final double fr = dist[network.getVerticesIndex().getAddress(row)][network.getVerticesIndex().getAddress(column)];
                        final double rf = dist[network.getVerticesIndex().getAddress(column)][network.getVerticesIndex().getAddress(row)];
                        if (Double.isInfinite(fr)) {
                            if (Double.isInfinite(rf)) {
                                return unreachable;
                            } else {
                                return rf;
                            }
                        } else if (Double.isInfinite(rf)) {
                            return fr;
                        } else {
                            return Math.max(fr, rf);
                        }
                    }
                    case Mean: {
                        final double fr = dist[network.getVerticesIndex().getAddress(row)][network.getVerticesIndex().getAddress(column)];
                        final double rf = dist[network.getVerticesIndex().getAddress(column)][network.getVerticesIndex().getAddress(row)];
                        if (Double.isInfinite(fr)) {
                            if (Double.isInfinite(rf)) {
                                return unreachable;
                            } else {
                                return rf;
                            }
                        } else if (Double.isInfinite(rf)) {
                            return fr;
                        } else {
                            return (fr + rf) / 2;
                        }
                    }
                    default:
                        throw new IllegalStateException();
                }
            }

            @Override
            public UniqueIndex<Node> getRowIndex() {
                return network.getVerticesIndex();
            }

            @Override
            public UniqueIndex<Node> getColumnIndex() {
                return network.getVerticesIndex();
            }

        };
    }

    /**
     * Returns a shortest path from vertex <tt>s</tt> to vertex <tt>t</tt>.
     *
     * @param  s the source vertex
     * @param  t the destination vertex
     * @return a shortest path from vertex <tt>s</tt> to vertex <tt>t</tt>
     *         as an iterable of links, and <tt>null</tt> if no such path
     * @throws UnsupportedOperationException if a negative cost cycle is detected
     * @throws IllegalArgumentException unless 0 &le; <tt>s</tt> &le; <tt>V</tt> - 1
     * @throws IllegalArgumentException unless 0 &le; <tt>t</tt> &le; <tt>V</tt> - 1
     */
    public Iterable<Link> path(int s, int t) {
        validateVertex(s);
        validateVertex(t);
        if (negativeCycle) throw new UnsupportedOperationException("Negative cost cycle exists");
        // The negated comparison also returns null for NaN, so a pair reached only through an
        // unweighted link has no path.
        if (!(dist[s][t] < Double.POSITIVE_INFINITY)) return null;
        LinkedList<Link> path = new LinkedList<Link>();
        // Walks backward from t, to the other end of each link, until edges[s][...] is null at s. A
        // link may be crossed against its direction, so the other end is its source or its target.
        // Links are added at the front, so the list runs from s to t.
        int v = t;
        for (Link edge = edges[s][v]; edge != null; edge = edges[s][v]) {
            path.addFirst(edge);
            final int from = network.getVerticesIndex().getAddress(network.getFrom(edge));
            // Checking the source first means that a link crossed against its direction moves v to
            // its target instead.
            v = from != v ? from : network.getVerticesIndex().getAddress(network.getTo(edge));
        }
        return path;
    }

    /**
     * Returns the length of a shortest path from vertex <tt>s</tt> to vertex <tt>t</tt>.
     *
     * @param  s the source vertex
     * @param  t the destination vertex
     * @return the length of a shortest path from <tt>s</tt> to <tt>t</tt>
     * @throws UnsupportedOperationException if a negative cost cycle is detected
     * @throws IllegalArgumentException unless 0 &le; <tt>s</tt> &le; <tt>V</tt> - 1
     * @throws IllegalArgumentException unless 0 &le; <tt>t</tt> &le; <tt>V</tt> - 1
     */
    public double dist(int s, int t) {
        validateVertex(s); validateVertex(t);
        if (negativeCycle) throw new UnsupportedOperationException("Negative cost cycle exists");
        // Returns the raw one-way entry, not the merged value of the matrix views. It is
        // POSITIVE_INFINITY when t cannot be reached from s.
        return dist[s][t];
    }

    // throw an IllegalArgumentException unless {@code 0 <= v < V}
    private void validateVertex(int v) {
        // The vertex count is taken from the matrix size fixed in the constructor, not read again
        // from the network.
        final int V = dist.length;
        if (v < 0 || v >= V)
            throw new IllegalArgumentException("vertex " + v + " is not between 0 and " + (V-1));
    }

}
