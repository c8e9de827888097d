/*
 * Computes, for a cuboid group, the point at the mean of the centroids of the non-null geometries
 * in a series. The compute method hands a CentroidFunction to the cuboid, which gives it the
 * group's rows as an Iterable. The function reads each row's geometry from the series, averages
 * the centroid coordinates and builds a point with a shared GeometryFactory. Equality of the
 * function rests only on the series, so two instances built for the same series are equal and hash
 * alike.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Iterator;
import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Mean of the centroids of the geometries in a series.
 */
public class CentroidAggregation extends AbstractAggregation {
    private final Series series;
    private final CentroidFunction function;
    /**
     * Built with the default constructor and shared by all instances, so every point it creates
     * uses the factory's default precision model and SRID.
     */
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    public CentroidAggregation(Series column) {
        this.series = column;
        this.function = new CentroidFunction(column);
    }

    public Class getType() {
        return Point.class;
    }

    /**
     * The cuboid decides which rows form the group; this class only supplies the reducing function
     * and returns whatever the cuboid hands back.
     */
    public Object compute(Cuboid cuboid, Group group) {
        return cuboid.getAggregate(group, this.function);
    }

    public String toString() {
        return "Centroid(" + this.series.getName() + ")";
    }

    private static final class CentroidFunction implements AggregateSeriesFunction {
        private final Series series;

        public CentroidFunction(Series column) {
            this.series = column;
        }

        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                CentroidFunction other = (CentroidFunction) o;
                return Objects.equals(this.series, other.series);
            } else {
                return false;
            }
        }

        public final int hashCode() {
            return Objects.hash(this.series);
        }

        /**
         * A null iterable, an empty one, or one whose rows all have a null geometry each give null
         * rather than a point at the origin.
         */
        public final Object aggregate(Cuboid cuboid, Iterable iterable) {
            int count = 0;
            double sumX = 0.0;
            double sumY = 0.0;
            if (iterable == null) {
                return null;
            } else {
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    Object row = iterator.next();
                    Geometry geometry;
                    // The cast assumes the series holds Geometry values; rows with a null value
                    // are skipped and don't count toward the mean.
                    if ((geometry = (Geometry) this.series.get(row)) != null) {
                        sumX += geometry.getCentroid().getX();
                        sumY += geometry.getCentroid().getY();
                        ++count;
                    }
                }

                // Every centroid has the same weight regardless of geometry size; for example,
                // centroids (0,0) and (4,2) give the point (2,1).
                if (count > 0) {
                    return GEOMETRY_FACTORY.createPoint(new Coordinate(sumX / count, sumY / count));
                }
                return null;
            }
        }
    }
}
