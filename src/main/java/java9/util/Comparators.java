package java9.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * This class consists exclusively of static methods.
 *
 * <p>Utility methods related to the java.util.Comparator interface.
 */
public final class Comparators {

    /**
     * Returns a comparator that imposes the reverse of the
     * {@link java.lang.Comparable natural ordering} on a collection of objects that
     * implement the {@code Comparable} interface.
     * <p>
     *
     * The returned comparator is serializable.
     *
     * @param <T>
     *            the {@link java.lang.Comparable Comparable} type of element to be
     *            compared
     * @return a comparator that imposes the reverse of the {@code natural ordering}
     *         on a collection of objects that implement the {@code Comparable}
     *         interface.
     */
    public static <T extends Comparable<? super T>> Comparator<T> b() {
        return Collections.reverseOrder();
    }

    /**
     * Returns a comparator that chains to the second comparator only if the first
     * one orders two objects as equal (in other words, it evaluates its first
     * argument and only evaluates the second one if the first one returns zero).
     *
     * The returned comparator is serializable.
     *
     * @param <T>
     *            the type of objects that may be compared by the resulting
     *            comparator
     * @param first
     *            a comparator to use
     * @param second
     *            a comparator used to break a tie, if the first one does not impose
     *            a total ordering
     * @return a comparator the evaluate these comparators
     */
    public static <T> Comparator<T> c(final Comparator<? super T> first, final Comparator<? super T> second) {
        Objects.requireNonNull(first);
        Objects.requireNonNull(second);

        // A null-aware first comparator stays outermost. The tie-breaker is chained onto its inner
        // comparator, so second never receives nulls.
        if (first instanceof NullComparator) {
            @SuppressWarnings("unchecked")
            NullComparator<T> nullComp = (NullComparator<T>) first;
            return nullComp.thenComparing(second);
        }

        // The intersection cast makes the lambda Serializable. It only serializes if first and
        // second are also serializable.
        return (Comparator<T> & Serializable) (left, right) -> {
            int compare = first.compare(left, right);
            return compare == 0 ? second.compare(left, right) : compare;
        };
    }

    /** Enum singleton, no fields */
    private enum NaturalOrderComparator implements Comparator<Comparable<Object>> {
        /**
         * As an enum singleton, it keeps a single identity across serialization.
         */
        INSTANCE;

        @Override
        public Comparator<Comparable<Object>> reversed() {
            return b();
        }

        @Override
        public int compare(Comparable<Object> c1, Comparable<Object> c2) {
            // A null c1 throws here. Nulls need a NullComparator wrapper.
            return c1.compareTo(c2);
        }
    }

    /**
     * @serial include
     */
    private static final class NullComparator<T> implements Comparator<T>, Serializable {
        private static final long serialVersionUID = -7569533591570686392L;
        /**
         * true if nulls first
         */
        private final boolean nullFirst;

        private final Comparator<T> real;

        @SuppressWarnings("unchecked")
        NullComparator(boolean nullFirst, Comparator<? super T> real) {
            this.nullFirst = nullFirst;
            this.real = (Comparator<T>) real;
        }

        @Override
        public int compare(T a, T b) {
            if (a == null) {
                // Two nulls compare as equal. A single null sorts first or last, depending on
                // nullFirst.
                return (b == null) ? 0 : (nullFirst ? -1 : 1);
            } else if (b == null) {
                return nullFirst ? 1 : -1;
            } else {
                Comparator<T> real = this.real;
                // With no real comparator, all non-null values tie.
                return (real != null) ? real.compare(a, b) : 0;
            }
        }

        @Override
        public Comparator<T> reversed() {
            // Reversing also moves nulls to the other end.
            return new NullComparator<>(!nullFirst, real == null ? null : Collections.reverseOrder(real));
        }

        @Override
        public Comparator<T> thenComparing(Comparator<? super T> other) {
            Objects.requireNonNull(other);
            // With no real comparator, other becomes the real comparator directly.
            Comparator<? super T> comparator = (real == null ? other : c(real, other));
            return new NullComparator<>(nullFirst, comparator);
        }
    }

}
