package com.raldatra.android.database.function;

import android.database.Cursor;

/**
 * Represents a function that maps a row contained by a given cursor into a value.
 * <p/>
 * This is a functional interface whose functional method is {@link #map(android.database.Cursor)}.
 *
 * @param <T> The type of the values produced by this function (return type of the {@code map} method).
 */
public interface CursorMapper<T> {
    /**
     * Maps a cursor.
     *
     * @param cursor
     *     The cursor to map.
     * @return
     *     The mapped row.
     */
    T map(Cursor cursor);
}
