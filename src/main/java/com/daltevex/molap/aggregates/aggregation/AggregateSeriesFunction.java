package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * A function of a group's rows. The cuboid computes it once per group for equal functions.
 */
public interface AggregateSeriesFunction {

    Object aggregate(Cuboid cuboid, Iterable rows);
}
