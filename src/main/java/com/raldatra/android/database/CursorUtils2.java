/*
 * Static forwarders to CursorUtils under several names. isNotEmpty, hasRows, hasData, hasFirstRow
 * and moveToFirst all end in CursorUtils.moveToFirst, so every one of them leaves the cursor on
 * its first row as a side effect. isEmpty goes to CursorUtils.isEmpty instead. close and
 * closeCursor both call CursorUtils.close, and closeQuietly calls CursorUtils.closeQuietly.
 */
package com.raldatra.android.database;

import android.database.Cursor;

/**
 * Cursor state checks, the same as {@link CursorUtils} under the name many callers use.
 */
public final class CursorUtils2 {

    private CursorUtils2() {
    }

    public static boolean isEmpty(Cursor cursor) {
        return CursorUtils.isEmpty(cursor);
    }

    /** True when the cursor has a row; it is left on its first row (callers read it straight away). */
    public static boolean isNotEmpty(Cursor cursor) {
        return CursorUtils.moveToFirst(cursor);
    }

    public static boolean hasRows(Cursor cursor) {
        // Goes through isNotEmpty, so it moves the cursor just as moveToFirst does.
        return isNotEmpty(cursor);
    }

    public static boolean hasData(Cursor cursor) {
        return isNotEmpty(cursor);
    }

    /** True when the cursor could move to a first row. */
    public static boolean hasFirstRow(Cursor cursor) {
        return CursorUtils.moveToFirst(cursor);
    }

    public static boolean moveToFirst(Cursor cursor) {
        return CursorUtils.moveToFirst(cursor);
    }

    public static void close(Cursor cursor) {
        CursorUtils.close(cursor);
    }

    public static void closeCursor(Cursor cursor) {
        CursorUtils.close(cursor);
    }

    public static void closeQuietly(Cursor cursor) {
        CursorUtils.closeQuietly(cursor);
    }
}
