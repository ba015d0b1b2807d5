/*
 * String helpers for building SQLite WHERE fragments. and and or join non-empty clauses, wrapping
 * the extra ones in parentheses. IN and NOT IN lists escape each value as an SQL string literal.
 * not negates a clause, and toDate converts a column holding a millisecond timestamp to a date.
 * AND_REDUCER and OR_REDUCER adapt the two-argument and and or to Reducer, so a series of clauses
 * can be folded into one.
 */
package com.raldatra.android.database;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Reducer;

import java.util.Arrays;
import java.util.Collection;

public final class SqlHelper {

    public static final Reducer<String> AND_REDUCER = new Reducer<String>() {

        @Override
        public String combine(final String left, final String right) {
            return SqlHelper.and(left, right);
        }

    };

    public static final Reducer<String> OR_REDUCER = new Reducer<String>() {

        @Override
        public String combine(final String left, final String right) {
            return SqlHelper.or(left, right);
        }

    };

    public static String and(final String where, final String queryWhere, final String... whereArray) {
        // concatenateWhere returns one side as-is when the other is empty and otherwise gives "(a)
        // AND (b)". The remaining non-empty clauses are then appended, so and("x", "y", "z") gives
        // "(x) AND (y) AND (z)".
        String result = DatabaseUtils.concatenateWhere(where, queryWhere);
        if (whereArray != null && whereArray.length != 0) {
            final StringBuilder builder = new StringBuilder(result);
            for (final String w : whereArray) {
                if (!TextUtils.isEmpty(w)) {
                    if (builder.length() != 0) {
                        builder.append(" AND ");
                    }
                    builder.append('(').append(w).append(')');
                }
            }
            result = builder.toString();
        }

        return result;
    }

    public static String inClause(final String column, final Collection<String> values) {
        return buildInClause(column, values, false);
    }

    private static String buildInClause(final String column, final Collection<String> values, final boolean not) {
        if (StringListUtils.isEmpty(values)) {
            // An empty list still gives valid SQL. The result is a constant, false ("0") for IN
            // and true ("1") for NOT IN, which matches what an empty set means.
            return not ? "1" : "0";
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(column).append(' ');
        if (not) {
            builder.append("NOT ");
        }

        builder.append("IN").append(' ');
        builder.append('(');

        boolean start = true;
        for (final String value : values) {
            if (!start) {
                builder.append(", ");
            } else {
                start = false;
            }

            // Each value is quoted and has its single quotes doubled. For example, inClause("id",
            // ["a", "b'"]) gives "id IN ('a', 'b''')".
            DatabaseUtils.appendEscapedSQLString(builder, value);
        }

        builder.append(')');
        return builder.toString();
    }

    public static String inArray(final String column, final String[] values) {
        return inClause(column, Arrays.asList(values));
    }

    public static String not(final String where) {
        return "NOT (" + where + ")";
    }

    public static String notInClause(final String column, final Collection<String> values) {
        return buildInClause(column, values, true);
    }

    public static String or(final String where, final String queryWhere, final String... whereArray) {
        String result = where;
        // If only one of the first two clauses is non-empty, it is used without parentheses. When
        // both are present, the result is "(where) OR (queryWhere)".
        if (TextUtils.isEmpty(where)) {
            result = queryWhere;
        } else if (!TextUtils.isEmpty(queryWhere)) {
            result = '(' + where + ") OR (" + queryWhere + ')';
        }

        if (whereArray != null && whereArray.length != 0) {
            final StringBuilder builder = new StringBuilder(result);
            for (final String w : whereArray) {
                if (!TextUtils.isEmpty(w)) {
                    if (builder.length() != 0) {
                        builder.append(" OR ");
                    }
                    builder.append('(').append(w).append(')');
                }
            }
            result = builder.toString();
        }

        return result;
    }

    public static String toDate(final String column) {
        // Milliseconds are divided by 1000 because SQLite's 'unixepoch' modifier expects seconds.
        // date() then yields a UTC 'YYYY-MM-DD' string.
        return "date((" + column + ") / 1000, 'unixepoch')";
    }

}
