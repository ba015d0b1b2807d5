/*
 * Maps logical column numbers to the column indexes of a particular cursor, then reads typed
 * values through CursorUtils at the mapped index. A map either comes from a Builder and is shared
 * by readers that pass each row's cursor to every getter, or wraps one cursor with no mapping, so
 * logical and real indexes coincide. The paired readers (getString and readString, getInt and
 * readInt, getBoolean with isAvailable and isPaid, getValue and getTicketTimeLimit) differ only by
 * name.
 */
package com.raldatra.android.database;

import android.database.Cursor;
import android.util.SparseIntArray;

import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.List;

/**
 * A projection map: the views and adapters that show rows of several queries read their values by
 * a logical column number, which this map turns into the column index of the cursor at hand.
 */
public final class CursorColumns {

    /**
     * Null means no mapping. A built map owns a clone of the builder's array, so the builder can
     * no longer touch it.
     */
    private final SparseIntArray indexes;
    /**
     * Set only by forCursor; column walks it, while the typed getters take their cursor as an
     * argument.
     */
    private final Cursor cursor;

    private CursorColumns(SparseIntArray indexes, Cursor cursor) {
        this.indexes = indexes;
        this.cursor = cursor;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Reads the cursor's own columns (no mapping). */
    public static CursorColumns forCursor(Cursor cursor) {
        return new CursorColumns(null, cursor);
    }

    /** The cursor column index of a logical column; unmapped columns keep their number. */
    public int getIndex(int column) {
        // SparseIntArray.get returns the default for an absent key. So with only column 3 mapped
        // to 0, getIndex(3) is 0 and getIndex(5) stays 5.
        return indexes == null ? column : indexes.get(column, column);
    }

    /** The column's strings over all rows of the cursor given to {@link #forCursor(Cursor)}. */
    public List<String> column(int column) {
        List<String> values = new ArrayList<>();
        int index = getIndex(column);
        // Walks every row from the first and leaves the cursor after the last; an empty cursor
        // gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                values.add(cursor.getString(index));
            } while (cursor.moveToNext());
        }
        return values;
    }

    public boolean isNull(Cursor cursor, int column) {
        return cursor.isNull(getIndex(column));
    }

    public String getString(Cursor cursor, int column) {
        return CursorUtils.getString(cursor, getIndex(column));
    }

    public String readString(Cursor cursor, int column) {
        return getString(cursor, column);
    }

    public Integer getInteger(Cursor cursor, int column) {
        return CursorUtils.getInteger(cursor, getIndex(column));
    }

    /** 0 for NULL. */
    public int getInt(Cursor cursor, int column) {
        // Reads the cursor directly rather than through CursorUtils; getInteger is the form that
        // gives null for NULL.
        return cursor.getInt(getIndex(column));
    }

    public int readInt(Cursor cursor, int column) {
        return getInt(cursor, column);
    }

    public Long getLong(Cursor cursor, int column) {
        return CursorUtils.getLong(cursor, getIndex(column));
    }

    /** 0 for NULL. */
    public long readLong(Cursor cursor, int column) {
        return cursor.getLong(getIndex(column));
    }

    public boolean getBoolean(Cursor cursor, int column) {
        return CursorUtils.getBoolean(cursor, getIndex(column));
    }

    /** Availability flag: true when set. */
    public boolean isAvailable(Cursor cursor, int column) {
        return getBoolean(cursor, column);
    }

    /** Paid flag: true when set. */
    public boolean isPaid(Cursor cursor, int column) {
        return getBoolean(cursor, column);
    }

    /** The date-time value of the column. */
    public Instant getValue(Cursor cursor, int column) {
        return CursorUtils.getInstant(cursor, getIndex(column));
    }

    public Instant getTicketTimeLimit(Cursor cursor, int column) {
        return getValue(cursor, column);
    }

    public ZonedInstant getZonedInstant(Cursor cursor, int millisColumn, int offsetColumn) {
        // Each column goes through the map on its own, so the millis and offset columns may sit at
        // unrelated indexes.
        return CursorUtils.getZonedInstant(cursor, getIndex(millisColumn), getIndex(offsetColumn));
    }

    public static final class Builder {

        private final SparseIntArray indexes = new SparseIntArray();

        /** Maps the logical column to the cursor column index. */
        public Builder put(int column, int index) {
            // A second put for the same logical column overwrites the first index.
            indexes.put(column, index);
            return this;
        }

        public Builder map(int column, int index) {
            return put(column, index);
        }

        public CursorColumns build() {
            // Cloned so that later put calls on this builder change neither this map nor ones
            // built before. The map carries no cursor; only a forCursor map has one for column to
            // walk.
            return new CursorColumns(indexes.clone(), null);
        }
    }
}
