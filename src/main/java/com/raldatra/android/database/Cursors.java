/*
 * Two more forwarders: hasRows goes through CursorUtils2.hasRows, so it also leaves the cursor on
 * its first row, and close calls CursorUtils.close.
 */
package com.raldatra.android.database;

import android.database.Cursor;

/**
 * Cursor state checks, the same as {@link CursorUtils2} under another name.
 */
public final class Cursors {

    private Cursors() {
    }

    public static boolean hasRows(Cursor cursor) {
        return CursorUtils2.hasRows(cursor);
    }

    public static void close(Cursor cursor) {
        CursorUtils.close(cursor);
    }
}
