/*
 * Ties a nodes frame to a links frame and to a selection of the column that weighs the links.
 * Vertices are the nodes frame's row keys. Each link's ends are read from the links frame, and its
 * weight from the selected column when a column is selected. Outgoing links are found by scanning
 * all links on each call, so nothing is cached between calls.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.SingleSelection;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.dataframe.ColumnSeries;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes, the links between them and the selected weight column of the links.
 */
public class Network<Node, Link, Column, Value> {
    private final NodesDataFrame<Node, Column, Value> nodes;
    private final LinksDataFrame<Node, Link, Column, Value> links;
    private final SingleSelection<Column> weight;

    public Network(NodesDataFrame<Node, Column, Value> nodes, LinksDataFrame<Node, Link, Column, Value> links, SingleSelection<Column> weight) {
        this.nodes = nodes;
        this.links = links;
        this.weight = weight;
    }

    public UniqueIndex<Node> getVerticesIndex() {
        return nodes.getRowIndex();
    }

    public int getVerticesCount() {
        return getVerticesIndex().size();
    }

    public LinksDataFrame<Node, Link, Column, Value> getLinksDataFrame() {
        return links;
    }

    public Node getFrom(Link link) {
        return links.getFrom(link);
    }

    public Node getTo(Link link) {
        return links.getTo(link);
    }

    /**
     * The links that leave the node, in link order.
     */
    public Iterable<Link> getEdgesFrom(Node node) {
        // Builds a fresh list on each call from a scan of every link, so the cost grows with the
        // number of links rather than with the node's degree.
        final List<Link> edges = new ArrayList<Link>();
        for (Link link : links.rows()) {
            // The call is made on the node, so a null node throws, while a link whose From cell is
            // null is simply not matched.
            if (node.equals(getFrom(link))) {
                edges.add(link);
            }
        }
        return edges;
    }

    /**
     * The link's cell in the selected weight column; with no weight selected, every link weighs 1.
     */
    public Object getWeight(Link link) {
        if (weight.isActive()) {
            return links.getValueAt(link, weight.getSelected());
        }
        // The fallback is a boxed Double rather than a Value, so callers that mix the two cases
        // should read weights as Number.
        return 1.0;
    }

    public SingleSelection<Column> getWeightSelection() {
        return weight;
    }

    public DistributiveStatistics<Number> getWeightDistributiveStatistics() {
        // Unlike getWeight, this does not check isActive. It builds a new statistics object over
        // the selected column on each call.
        return new DistributiveStatistics<Number>(new ColumnSeries<Link, Column, Value>(links, weight.getSelected()));
    }
}
