/*
 * Binary combine step used by Stream.reduce and as a map merge function.
 */
package com.raldatra.android.util.stream;

public abstract class Reducer<T> {
    public abstract T combine(T item1, T item2);
}
