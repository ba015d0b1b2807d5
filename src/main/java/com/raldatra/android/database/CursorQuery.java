/*
 * Works on one cursor through a list of row positions. from starts with every position, and filter
 * and distinct each return a new query that shares the cursor with a shorter list. Every row
 * operation goes through walk, which visits the kept positions in order and restores the cursor's
 * earlier position even when a callback throws. toCursor exposes the kept rows as a cursor backed
 * by the same one.
 */
package com.raldatra.android.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.raldatra.android.database.function.CursorConsumer;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Queries over the rows of a cursor: filtering, matching, summing and mapping. A query holds the
 * positions of the rows it keeps; filters give a new query over fewer rows. Operations move the
 * cursor; they leave it where it stood before.
 */
public final class CursorQuery {

    /**
     * Nothing here closes this cursor, not even the wrapper that toCursor returns.
     */
    private final Cursor cursor;
    /**
     * Positions in the underlying cursor. from builds them in ascending order, and filter and
     * distinct keep that order.
     */
    private final List<Integer> positions;

    private CursorQuery(Cursor cursor, List<Integer> positions) {
        this.cursor = cursor;
        this.positions = positions;
    }

    public static CursorQuery from(Cursor cursor) {
        ObjectUtils.checkNotNullObject(cursor);
        // Positions are fixed from the count at creation; rows the cursor reports later are not
        // part of the query.
        List<Integer> positions = new ArrayList<>(cursor.getCount());
        for (int i = 0; i < cursor.getCount(); i++) {
            positions.add(i);
        }
        return new CursorQuery(cursor, positions);
    }

    public static CursorQuery of(Cursor cursor) {
        return from(cursor);
    }

    public static CursorQuery fromCursor(Cursor cursor) {
        return from(cursor);
    }

    /** Calls the visitor with the cursor moved to each row in turn. */
    private interface RowVisitor {
        /** @return false to stop the walk */
        boolean visit(Cursor cursor);
    }

    private void walk(RowVisitor visitor) {
        // Saved first so the caller's row, including -1 before the first row, is the one left
        // after the walk.
        final int saved = cursor.getPosition();
        try {
            for (int position : positions) {
                cursor.moveToPosition(position);
                // A false from the visitor ends the walk early; the finally block still puts the
                // cursor back.
                if (!visitor.visit(cursor)) {
                    return;
                }
            }
        } finally {
            cursor.moveToPosition(saved);
        }
    }

    /** The rows whose column matches the predicate. */
    public CursorQuery filter(final int column, final CursorPredicate predicate) {
        final List<Integer> kept = new ArrayList<>();
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                // Read before the test: a predicate that walks a section of c moves the rows under it.
                final int position = c.getPosition();
                if (predicate.test(c, column)) {
                    // The recorded position belongs to the underlying cursor, so the new query
                    // indexes the same cursor directly.
                    kept.add(position);
                }
                return true;
            }
        });
        return new CursorQuery(cursor, kept);
    }

    public CursorQuery where(int column, CursorPredicate predicate) {
        return filter(column, predicate);
    }

    /** The first row of each distinct value (NULL included) of the column. */
    public CursorQuery distinct(final int column) {
        final List<Integer> kept = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        // A one-element array because the anonymous class can only write through a final
        // reference; found, total and value below work the same way.
        final boolean[] seenNull = {false};
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                // NULL has its own flag because it is no string key, and other values are compared
                // by their getString text. For example, rows 0 to 3 holding "a", NULL, "a", NULL
                // keep positions 0 and 1.
                if (c.isNull(column)) {
                    if (!seenNull[0]) {
                        seenNull[0] = true;
                        kept.add(c.getPosition());
                    }
                } else if (seen.add(c.getString(column))) {
                    kept.add(c.getPosition());
                }
                return true;
            }
        });
        return new CursorQuery(cursor, kept);
    }

    public int count() {
        // Counts kept rows without moving the cursor.
        return positions.size();
    }

    public boolean anyMatch(final int column, final CursorPredicate predicate) {
        final boolean[] found = {false};
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                // Each row overwrites the flag, and the walk stops at the first true, so a true
                // survives. After a full walk the last row's false remains, and with no rows the
                // initial false does.
                found[0] = predicate.test(c, column);
                return !found[0];
            }
        });
        return found[0];
    }

    public boolean matches(int column, CursorPredicate predicate) {
        return anyMatch(column, predicate);
    }

    /** True when every row matches (so also when there is no row). */
    public boolean allMatch(final int column, final CursorPredicate predicate) {
        // Rests on anyMatch over the negated predicate, so the walk stops at the first row that
        // passes the negated test.
        return !anyMatch(column, predicate.negate());
    }

    /** The sum of the column's integers; NULL counts as 0. */
    public int sum(final int column) {
        final int[] total = {0};
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                if (!c.isNull(column)) {
                    // int addition wraps silently past Integer.MAX_VALUE. For example, values 4,
                    // NULL, 6 give 10.
                    total[0] += c.getInt(column);
                }
                return true;
            }
        });
        return total[0];
    }

    public int sumInt(int column) {
        return sum(column);
    }

    /** The column's integer in the first row; 0 when there is no row or the value is NULL. */
    public int getInt(final int column) {
        final int[] value = {0};
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                // Only the first kept row is read, because returning false stops the walk after
                // it.
                value[0] = c.isNull(column) ? 0 : c.getInt(column);
                return false;
            }
        });
        return value[0];
    }

    /** The column's strings, one a row (NULL as null). */
    public List<String> getStrings(final int column) {
        // Sized by count, since the walk adds exactly one entry per kept row.
        final List<String> values = new ArrayList<>(count());
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                values.add(c.getString(column));
                return true;
            }
        });
        return values;
    }

    public List<String> toStringList(int column) {
        return getStrings(column);
    }

    public List<String> getStringColumn(int column) {
        return getStrings(column);
    }

    public <T> List<T> map(final CursorMapper<T> mapper) {
        final List<T> values = new ArrayList<>(count());
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                // The mapper reads the row the cursor stands on. Because the cursor moves on and
                // is then restored, a mapper that keeps the cursor to read later would find it on
                // another row.
                values.add(mapper.map(c));
                return true;
            }
        });
        return values;
    }

    public <T> List<T> mapAll(CursorMapper<T> mapper) {
        return map(mapper);
    }

    public <T> List<T> mapToList(CursorMapper<T> mapper) {
        return map(mapper);
    }

    public <T> List<T> toList(CursorMapper<T> mapper) {
        return map(mapper);
    }

    /** The lists the mapper gives for each row, joined in row order. */
    public <T> List<T> flatMap(CursorMapper<? extends List<? extends T>> mapper) {
        final List<T> values = new ArrayList<>();
        // A null list from the mapper adds nothing. For example, row lists [a], null and [b, c]
        // give [a, b, c].
        for (List<? extends T> rowValues : map(mapper)) {
            if (rowValues != null) {
                values.addAll(rowValues);
            }
        }
        return values;
    }

    public void forEach(final CursorConsumer consumer) {
        walk(new RowVisitor() {
            @Override
            public boolean visit(Cursor c) {
                consumer.accept(c);
                return true;
            }
        });
    }

    /**
     * The kept rows as a cursor over the same data: its moves move the underlying cursor to the
     * matching row, so values can be read from either. Closing it leaves the underlying cursor open.
     */
    public Cursor toCursor() {
        return new CursorWrapper(cursor) {
            // The wrapper's own index into positions, separate from the underlying cursor's
            // position. -1 means before the first row and positions.size() after the last, as a
            // Cursor reports them.
            private int position = -1;

            @Override
            public int getCount() {
                return positions.size();
            }

            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public boolean moveToPosition(int target) {
                // An out-of-range target clamps to the before-first or after-last state without
                // moving the underlying cursor, which stays on the last row reached.
                if (target < 0) {
                    position = -1;
                    return false;
                }
                if (target >= positions.size()) {
                    position = positions.size();
                    return false;
                }
                position = target;
                // For example, with positions [2, 5, 7], moveToPosition(1) moves the underlying
                // cursor to row 5 and the wrapper reports 1. Two moveToNext calls then reach row 7
                // and then after-last, with position 3 and a false result.
                return cursor.moveToPosition(positions.get(target));
            }

            @Override
            public boolean move(int offset) {
                // Relative moves build on moveToPosition, so they clamp the same way.
                return moveToPosition(position + offset);
            }

            @Override
            public boolean moveToFirst() {
                return moveToPosition(0);
            }

            @Override
            public boolean moveToLast() {
                return moveToPosition(positions.size() - 1);
            }

            @Override
            public boolean moveToNext() {
                return moveToPosition(position + 1);
            }

            @Override
            public boolean moveToPrevious() {
                return moveToPosition(position - 1);
            }

            @Override
            public boolean isFirst() {
                // With no rows, a failed move leaves position at size, which is 0, so the
                // emptiness check is what keeps isFirst false.
                return position == 0 && !positions.isEmpty();
            }

            @Override
            public boolean isLast() {
                // With no rows, size - 1 is -1, the initial position, so without the emptiness
                // check isLast would be true before any move.
                return position == positions.size() - 1 && !positions.isEmpty();
            }

            @Override
            public boolean isBeforeFirst() {
                // An empty query is both before-first and after-last.
                return positions.isEmpty() || position == -1;
            }

            @Override
            public boolean isAfterLast() {
                return positions.isEmpty() || position == positions.size();
            }

            @Override
            public void close() {
            }
        };
    }

    List<Integer> positions() {
        // A read-only view, so package code can see which rows the query keeps but cannot change
        // them.
        return Collections.unmodifiableList(positions);
    }
}
