/*
 * Forwards to SqlHelper: and combines two selections plus any extras through SqlHelper.and, and in
 * builds a column IN clause through SqlHelper.inClause.
 */
package com.raldatra.android.database;

import java.util.Collection;

/**
 * Selection building, as {@link SqlHelper} does it.
 */
public final class Selections {

    private Selections() {
    }

    public static String and(String where, String queryWhere, String... more) {
        return SqlHelper.and(where, queryWhere, more);
    }

    public static String in(String column, Collection<String> values) {
        return SqlHelper.inClause(column, values);
    }
}
