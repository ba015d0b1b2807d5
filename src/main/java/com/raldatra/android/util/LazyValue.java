package com.raldatra.android.util;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An object that contains an immutable value, computed lazily and then cached.
 *
 * Subclasses only need to implement {@link #compute()}, which returns the value to cache.
 *
 * Passing a {@link LazyValue} as argument instead of an object can be seen
 * as a form of dependency injection.
 *
 * @param <T> the type of object to hold.
 */
public abstract class LazyValue<T> {
    private final AtomicReference<OptionalValue<T>> cache = new AtomicReference<>();

    protected abstract T compute();

    /**
     * Computes the value lazily and return the cached one.
     */
    public final T get() {
        // Double-checked: the lock is taken only while the cache is unset, so compute runs once,
        // even when it returns null.
        if (cache.get() == null) {
            synchronized (cache) {
                if (cache.get() == null) {
                    cache.set(OptionalValue.<T>ofNullable(compute()));
                }
            }
        }

        return cache.get().orElse(null);
    }
}
