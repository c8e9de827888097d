/*
 * Builds a node table for a network view from a nodes frame and a links frame, with two optional
 * selections. When aggregateBy is active, the nodes are aggregated and drilled down by the
 * selected column, then re-keyed and sorted ascending by it. When weight is active, link weights
 * are summed per source and per target, and the results are joined on as extra columns. The
 * constructor does all of this once into a single inner frame. Every getter then delegates to that
 * frame.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SingleSelection;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.CombinedDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.SingleSortKey;
import com.daltevex.molap.dataframe.SortOrder;
import com.daltevex.molap.dataframe.WrappedDataFrame;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * Networks dataframe
 */
public class AggregatedNodesDataFrame<Node, Link, Column, Value> extends AbstractDataFrame<Node, Column, Value> {
    private final NodesDataFrame<Node, Column, Value> nodes;
    private final LinksDataFrame<Node, Link, Column, Value> links;
    private final SingleSelection<Column> weight;
    private final MutableSingleSelection<Column> aggregateBy;
    /**
     * Holds the result of the constructor's steps in order: the plain or aggregated nodes first,
     * then the combined frames, then the wrapper. It is reassigned several times while being
     * built.
     */
    private DataFrame<Node, Column, Value> dataFrame;

    public AggregatedNodesDataFrame(NodesDataFrame<Node, Column, Value> nodesDataFrame, LinksDataFrame<Node, Link, Column, Value> linksDataFrame, SingleSelection<Column> weight, MutableSingleSelection<Column> aggregateBy) {
        this.nodes = nodesDataFrame;
        this.links = linksDataFrame;
        this.weight = weight;
        this.aggregateBy = aggregateBy;

        // An inactive aggregateBy skips aggregation, and the nodes frame is used as it is.
        if (this.aggregateBy.isActive()) {
            // aggregated nodes
            final DataFrame aggregatedNodes;
            // When the nodes have a "Point" column, the aggregate keeps a centroid of it under the
            // same name, so grouped rows still have a position. Otherwise the aggregate carries no
            // extra aggregations.
            if (nodes.getColumnIndex().contains("Point")) {
                aggregatedNodes = nodes.aggregate(true, new Aggregation[]{
                        nodes.getCentroid("Point").as("Point")
                });
            } else {
                aggregatedNodes = nodes.aggregate(true, new Aggregation[]{});
            }
            // The drill-down groups the aggregate by the selected column, so each distinct value
            // of that column becomes one row.
            final DataFrame<Node, Column, Value> drillDownAggregated = aggregatedNodes.drillDown(this.aggregateBy.getSelected());

            // reindex rows by the aggregation column
            this.dataFrame = drillDownAggregated.reindexRowsUsingColumn((String) this.aggregateBy.getSelected());

            // sort by the aggregation column
            this.dataFrame = dataFrame.orderRows(new SingleSortKey<Node, Column>(this.aggregateBy.getSelected(), SortOrder.ASCENDING));
        } else {
            // The nodes frame itself is used as the inner frame, not a copy.
            this.dataFrame = nodes;
        }

        if (this.weight.isActive()) {
            // For a selected column "w", this frame holds "-> w" per source node. The frame at 58
            // holds "<- w" per target node. Each is re-keyed by its From or To column, and that
            // column is then removed so only the summed value is joined.
            DataFrame from = links.aggregate(true, new Aggregation[]{
                    links.getSum(this.weight.getSelected()).as("-> " + this.weight.getSelected())
            }).drillDown("From").reindexRowsUsingColumnDefault(true, "From").removeColumns(new String[]{"From"});
            DataFrame to = links.aggregate(true, new Aggregation[]{
                    links.getSum(this.weight.getSelected()).as("<- " + this.weight.getSelected())
            }).drillDown("To").reindexRowsUsingColumnDefault(true, "To").removeColumns(new String[]{"To"});


            // Both joins use the current frame as the left side, so its rows are kept, and the "->
            // w" and "<- w" columns are added beside them.
            dataFrame = new CombinedDataFrame<Node, Column, Value>(dataFrame, from, new CombinedDataFrame.LeftSemiJoinCombinedRecipe<Node, Column, Value>());
            dataFrame = new CombinedDataFrame<Node, Column, Value>(dataFrame, to, new CombinedDataFrame.LeftSemiJoinCombinedRecipe<Node, Column, Value>());

            // This local shadows the field, so this.dataFrame on this line is still the joined
            // frame. The wrapper keeps its original columns and adds a SumColumn under the weight
            // column's own name, built from "-> w" and "<- w".
            final WrappedDataFrame<Node, Column, Value> dataFrame = new WrappedDataFrame<Node, Column, Value>(this.dataFrame);
            dataFrame.addOriginalColumns();
            dataFrame.addDerivedColumn(new WrappedDataFrame.SumColumn<Node, Column, Value>(this.weight.getSelected(), (Column) ("-> " + this.weight.getSelected()), (Column) ("<- " + this.weight.getSelected())));
            this.dataFrame = dataFrame;
        }

        // A change event is sent after the frame is fully built, so listeners only ever see the
        // final shape.
        notifyDataFrameChanged(new DataFrameEvent<Node, Column>(null, null, true));
    }

    @Override
    public Class getRowClass(Node row) {
        return dataFrame.getRowClass(row);
    }

    @Override
    public Class getColumnClass(Column column) {
        return dataFrame.getColumnClass(column);
    }

    @Override
    public Value getValueAt(Node row, Column column) {
        return dataFrame.getValueAt(row, column);
    }

    @Override
    public Series<Column, ?> getRow(Node row) {
        return null;
    }

    @Override
    public UniqueIndex<Node> getRowIndex() {
        return dataFrame.getRowIndex();
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        return dataFrame.getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, Column[] columns) {
        return null;
    }
}
