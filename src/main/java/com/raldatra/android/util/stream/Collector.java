/*
 * Bundles the three steps that Stream.collect runs in order. The supplier makes an empty
 * container, the accumulator folds each element into it, and the finisher turns the filled
 * container into the result.
 */
package com.raldatra.android.util.stream;

public abstract class Collector<T, A, R> {
    public abstract Accumulator<A, T> accumulator();
    public abstract Mapper<A, R> finisher();
    public abstract Supplier<A> supplier();

    /**
     * The finisher is the shared identity mapper, so the filled container itself is returned; this
     * is why the container and result types are both R.
     */
    public static <T, R> Collector<T, R, R> of(final Supplier<R> supplier, final Accumulator<R, T> accumulator) {
        return ofFinished(supplier, accumulator, Mapper.<R>identity());
    }

    /**
     * The three functions are held as given and handed back unchanged by the getters.
     */
    public static <T, A, R> Collector<T, A, R> ofFinished(final Supplier<A> supplier,
                                                      final Accumulator<A, T> accumulator,
                                                      final Mapper<A, R> finisher) {
        return new Collector<T, A, R>() {
            @Override
            public Accumulator<A, T> accumulator() {
                return accumulator;
            }

            @Override
            public Mapper<A, R> finisher() {
                return finisher;
            }

            @Override
            public Supplier<A> supplier() {
                return supplier;
            }
        };
    }
}
