/*
 * Delegates cursor closing to CursorUtils, which skips a null or already-closed cursor.
 */
package com.raldatra.android.database;

import android.database.Cursor;

/**
 * Closes cursors, as {@link CursorUtils#close(Cursor)} does.
 */
public final class CursorCloser {

    private CursorCloser() {
    }

    public static void close(Cursor cursor) {
        CursorUtils.close(cursor);
    }
}
