package com.raldatra.android.database.function;

import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.util.ObjectUtils;

/**
 * Represents a predicate (boolean-valued function) on a cursor.
 */
public abstract class CursorPredicate {

    /**
     * @return
     *     The negation of this predicate.
     */
    public CursorPredicate negate() {
        // Captured so the anonymous subclass can call this predicate; the negation tracks it
        // rather than a snapshot.
        final CursorPredicate original = this;

        return new CursorPredicate() {
            @Override
            public boolean test(Cursor cursor, int column) {
                return !original.test(cursor, column);
            }
        };
    }

    /**
     * Returns a composed predicate that represents a short-circuiting logical OR of this predicate and another.
     *
     * @return
     *     A composed predicate that represents a short-circuiting logical OR of this predicate and another.
     */
    public CursorPredicate or(final CursorPredicate other) {
        final CursorPredicate original = this;

        return new CursorPredicate() {
            @Override
            public boolean test(Cursor cursor, int column) {
                // Short-circuits: other is only evaluated when this predicate returns false for
                // the column.
                return original.test(cursor, column) || other.test(cursor, column);
            }
        };
    }

    /**
     * Evaluates this predicate on the given cursor.
     *
     * @param cursor
     *     The cursor with the queried data.
     * @param column
     *     The index of the column that should be tested.
     * @return
     *     {@code true} if the column matches this predicate, otherwise {@code false}.
     */
    public abstract boolean test(Cursor cursor, int column);

    public static final CursorPredicate IS_NULL = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int column) {
            return cursor.isNull(column);
        }
    };

    /**
     * Built from IS_NULL, so it depends on IS_NULL being initialised first; declaration order
     * matters here.
     */
    public static final CursorPredicate IS_NOT_NULL = IS_NULL.negate();

    public static final CursorPredicate IS_TRUE = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int column) {
            return CursorUtils.getBoolean(cursor, column);
        }
    };

    public static final CursorPredicate IS_EMPTY = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int column) {
            // Emptiness is whatever CursorUtils.isEmpty decides for the column.
            return CursorUtils.isEmpty(cursor, column);
        }
    };

    public static final class StringEquals extends CursorPredicate {
        private final String expected;

        public StringEquals(String expected) {
            this.expected = expected;
        }

        @Override
        public boolean test(Cursor cursor, int column) {
            // Null-aware comparison: a StringEquals built with null matches a NULL column.
            return ObjectUtils.equalsNullable(expected, cursor.getString(column));
        }
    }
}
