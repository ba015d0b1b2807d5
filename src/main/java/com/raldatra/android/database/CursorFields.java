/*
 * Offers two index-based reads that delegate to CursorUtils: a nullable integer and a non-zero
 * flag.
 */
package com.raldatra.android.database;

import android.database.Cursor;

/**
 * Typed column reads by index, as {@link CursorUtils} does them.
 */
public final class CursorFields {

    private CursorFields() {
    }

    public static Integer getInteger(Cursor cursor, int column) {
        return CursorUtils.getInteger(cursor, column);
    }

    /** True when the integer flag of the column is set (non-zero). */
    public static boolean hasFlag(Cursor cursor, int column) {
        // A NULL value or a negative column index reads as false.
        return CursorUtils.getBoolean(cursor, column);
    }
}
