/*
 * Factory for a new value, used to create each collection container.
 */
package com.raldatra.android.util.stream;

public interface Supplier<T> {
    T get();
}
