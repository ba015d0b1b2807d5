/*
 * Holds a value that may be missing. A null field means absent, so a present instance never holds
 * null. Every empty result is one shared instance; get throws on it, while orElse gives the
 * fallback.
 */
package com.raldatra.android.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class OptionalValue<T> {

    /**
     * The unchecked cast in empty is harmless because this instance holds no T.
     */
    private static final OptionalValue<?> EMPTY = new OptionalValue<>(null);

    private final T value;

    private OptionalValue(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    public static <T> OptionalValue<T> of(T value) {
        // A null value throws NullPointerException here; ofNullable is the path for values that
        // may be null.
        return new OptionalValue<>(ObjectUtils.checkNotNullObject(value));
    }

    public static <T> OptionalValue<T> ofNullable(T value) {
        return value == null ? OptionalValue.<T>empty() : new OptionalValue<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
