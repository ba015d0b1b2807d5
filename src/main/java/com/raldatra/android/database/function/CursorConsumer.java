package com.raldatra.android.database.function;

import android.database.Cursor;

/**
 * Represents an operation that accepts a cursor and returns no result.
 */
public abstract class CursorConsumer {
    /**
     * Performs this operation on the given cursor.
     *
     * @param cursor the cursor to apply on.
     */
    public abstract void accept(Cursor cursor);
}
