/*
 * Moves a cursor to its first row, answering false for a null cursor instead of calling it.
 */
package com.raldatra.android.database;

import android.database.Cursor;

/**
 * Null-safe move to the first row, as {@link CursorUtils#moveToFirst(Cursor)}.
 */
public final class CursorHelper {

    private CursorHelper() {
    }

    public static boolean moveToFirst(Cursor cursor) {
        return CursorUtils.moveToFirst(cursor);
    }
}
