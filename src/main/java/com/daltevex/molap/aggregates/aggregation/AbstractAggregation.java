/*
 * Base for aggregations that compute one value per cuboid group, and lets aggregations be renamed
 * or combined arithmetically. The as method wraps this aggregation in an anonymous subclass that
 * reports a fixed name but forwards getType and compute to the wrapped instance. The add,
 * substract, multiply, divide, min and max methods each build a BinaryAggregation subclass. That
 * subclass computes both operands for the same cuboid and group, returns null if either result is
 * null or not a Number, and otherwise merges them as doubles. By default an aggregation's name is
 * its toString, so a combined aggregation is named by joining its operands' names with the
 * operator.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

public abstract class AbstractAggregation<T> implements Aggregation<T> {

    public AbstractAggregation() {
    }

    /**
     * The wrapper keeps a reference to this instance, so its type and values follow this one and
     * only the name is replaced. Any combination built on the wrapper uses that name in its label.
     */
    @Override
    public Aggregation<T> as(final String name) {
        return new AbstractAggregation<T>() {

            @Override
            public final String getName() {
                return name;
            }

            @Override
            public final Class getType() {

                return AbstractAggregation.this.getType();

            }

            @Override
            public final T compute(Cuboid cuboid, Group group) {
                return AbstractAggregation.this.compute(cuboid, group);
            }


        };
    }

    /**
     * Subclasses that don't override this are named by their toString; for example, a
     * SumAggregation over a series named x is named Sum(x).
     */
    @Override
    public String getName() {
        return toString();
    }

    /**
     * The result is a new aggregation with this one as its first operand, and neither operand is
     * changed, so calls can be chained: a.add(b).divide(c) computes (a+b)/c but is named a+b/c,
     * with no brackets.
     */
    public Aggregation add(Aggregation aggregation) {
        return new Addition(this, aggregation);
    }

    public Aggregation substract(Aggregation aggregation) {
        return new Subtraction(this, aggregation);
    }

    public Aggregation multiply(Aggregation aggregation) {
        return new Multiplication(this, aggregation);
    }

    public Aggregation divide(Aggregation aggregation) {
        return new Division(this, aggregation);
    }

    public Aggregation min(Aggregation aggregation) {
        return new Minimum(this, aggregation);
    }

    public Aggregation max(Aggregation aggregation) {
        return new Maximum(this, aggregation);
    }

    private static final class Addition extends BinaryAggregation {

        private Addition(AbstractAggregation first, Aggregation second) {
            super(first, second);
        }

        @Override
        public final Class getType() {
            return Double.class;
        }

        @Override
        protected final Double combine(Number first, Number second) {
            return first.doubleValue() + second.doubleValue();
        }

        @Override
        protected final String label(String first, String second) {
            return first + "+" + second;
        }
    }

    private static final class Subtraction extends BinaryAggregation {

        private Subtraction(AbstractAggregation first, Aggregation second) {
            super(first, second);
        }

        @Override
        public final Class getType() {
            return Double.class;
        }

        @Override
        protected final Double combine(Number first, Number second) {
            return first.doubleValue() - second.doubleValue();
        }

        @Override
        protected final String label(String first, String second) {
            return first + "-" + second;
        }
    }

    private static final class Multiplication extends BinaryAggregation {

        private Multiplication(AbstractAggregation first, Aggregation second) {
            super(first, second);
        }

        @Override
        public final Class getType() {
            return Double.class;
        }

        @Override
        protected final Double combine(Number first, Number second) {
            return first.doubleValue() * second.doubleValue();
        }

        @Override
        protected final String label(String first, String second) {
            return first + "*" + second;
        }
    }

    private static final class Division extends BinaryAggregation {

        private Division(AbstractAggregation first, Aggregation second) {
            super(first, second);
        }

        @Override
        public final Class getType() {
            return Double.class;
        }

        @Override
        protected final Double combine(Number first, Number second) {

            // A missing or zero divisor yields no value
            if (second == null || second.doubleValue() == 0.0) {
                return null;
            } else {
                return first.doubleValue() / second.doubleValue();
            }
        }

        @Override
        protected final String label(String first, String second) {
            return first + "/" + second;
        }
    }

    private static final class Minimum extends BinaryAggregation {

        private Minimum(AbstractAggregation first, Aggregation second) {
            super(first, second);
        }

        @Override
        public final Class getType() {
            return Double.class;
        }

        @Override
        protected final Double combine(Number first, Number second) {
            // Both operands are widened to double, so comparing a Long count with a Double gives a
            // Double; for example, min(3, 2.5) is 2.5.
            return Math.min(first.doubleValue(), second.doubleValue());
        }

        @Override
        protected final String label(String first, String second) {
            return "min(" + first + "," + second + ")";
        }
    }

    private static final class Maximum extends BinaryAggregation {

        private Maximum(AbstractAggregation first, Aggregation second) {
            super(first, second);
        }

        @Override
        public final Class getType() {
            return Double.class;
        }

        @Override
        protected final Double combine(Number first, Number second) {
            return Math.max(first.doubleValue(), second.doubleValue());
        }

        @Override
        protected final String label(String first, String second) {
            return "max(" + first + "," + second + ")";
        }
    }

    /**
     * Holds the two operands and evaluates them against the same cuboid and group; each subclass
     * supplies only the arithmetic in combine and the name pattern in label.
     */
    private static abstract class BinaryAggregation extends AbstractAggregation {

        private final Aggregation first;
        private final Aggregation second;

        private BinaryAggregation(Aggregation first, Aggregation second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public Class getType() {
            return Double.class;
        }

        public Object compute(Cuboid cuboid, Group group) {

            // Both operands are computed before the null check, so the second is evaluated even
            // when the first is null.
            Object firstValue = first.compute(cuboid, group);
            Object secondValue = second.compute(cuboid, group);

            if (firstValue == null || secondValue == null) {
                return null;
            }

            // Results that are not Numbers, such as a Point from CentroidAggregation or a
            // DistributiveStatistics object, make the combination null rather than failing a cast.
            if (firstValue instanceof Number && secondValue instanceof Number) {
                return combine((Number) firstValue, (Number) secondValue);
            }

            return null;
        }

        protected abstract Double combine(Number first, Number second);

        protected abstract String label(String first, String second);

        /**
         * The label is built from the operands' current names at each call, so an operand renamed
         * with as() appears under its new name.
         */
        @Override
        public String toString() {
            return label(first.getName(), second.getName());
        }
    }
}
