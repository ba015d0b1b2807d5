/*
 * Boolean test on one value, with null checks built in and composition through and and negate.
 */
package com.raldatra.android.util.stream;

public abstract class Predicate<T> {

    /**
     * Shared raw predicate that is true only for null; isNull returns it directly.
     */
    private static final Predicate NULL_PREDICATE = new Predicate() {
        @Override
        public boolean test(Object item) {
            return item == null;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> nonNull() {
        // Builds a new negating wrapper around the shared null test on each call.
        return NULL_PREDICATE.negate();
    }

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> isNull() {
        return NULL_PREDICATE;
    }

    /**
     * Uses short-circuit &&, so predicate2 is not evaluated once this predicate returns false.
     */
    public Predicate<T> and(final Predicate<T> predicate2) {
        final Predicate self = this;
        return new Predicate<T>() {
            @Override
            public boolean test(T item) {
                return self.test(item) && predicate2.test(item);
            }
        };
    }

    public Predicate<T> negate() {
        final Predicate self = this;
        return new Predicate<T>() {
            @Override
            public boolean test(T item) {
                return !self.test(item);
            }
        };
    }

    public abstract boolean test(T item);
}
