/*
 * Callback that folds one element into a mutable container during collection.
 */
package com.raldatra.android.util.stream;

public abstract class Accumulator<T, U> {
    public abstract void accept(T container, U element);
}
