/*
 * Forwarders to SqlHelper for selection text. and and or pass the two selections plus any extras
 * on to SqlHelper.and and SqlHelper.or, while in and inSelection are two names for
 * SqlHelper.inClause. Nothing is checked or changed on the way.
 */
package com.raldatra.android.database;

import java.util.Collection;

/**
 * Selection building, as {@link SqlHelper} does it.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    public static String and(String where, String queryWhere, String... more) {
        return SqlHelper.and(where, queryWhere, more);
    }

    public static String or(String where, String queryWhere, String... more) {
        return SqlHelper.or(where, queryWhere, more);
    }

    public static String in(String column, Collection<String> values) {
        return SqlHelper.inClause(column, values);
    }

    public static String inSelection(String column, Collection<String> values) {
        return SqlHelper.inClause(column, values);
    }
}
