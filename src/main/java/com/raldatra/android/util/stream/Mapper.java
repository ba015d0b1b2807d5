/*
 * Function from one value to another, used by map, distinctBy, collector finishers and key
 * extraction.
 */
package com.raldatra.android.util.stream;

public abstract class Mapper<T, R> {

    /**
     * A single raw instance is shared for every type parameter; the unchecked cast in identity is
     * sound because apply returns its input untouched.
     */
    private static final Mapper IDENTITY = new Mapper() {
        @Override
        public Object apply(Object input) {
            return input;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> Mapper<T, T> identity() {
        return IDENTITY;
    }

    public abstract R apply(T item);
}
