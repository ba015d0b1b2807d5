/*
 * Callback run once for each element by Stream.forEach.
 */
package com.raldatra.android.util.stream;

public abstract class Consumer<T> {
    public abstract void accept(T item);
}
