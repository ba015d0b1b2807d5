/*
 * One forwarder: closeQuietly hands the cursor to CursorUtils.closeQuietly and does nothing else.
 */
package com.raldatra.android.database;

import android.database.Cursor;

/**
 * Closes cursors, as {@link CursorUtils#closeQuietly(Cursor)} does.
 */
public final class DbUtils {

    private DbUtils() {
    }

    public static void closeQuietly(Cursor cursor) {
        CursorUtils.closeQuietly(cursor);
    }
}
