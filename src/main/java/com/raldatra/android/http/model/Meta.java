/*
 * Holds metadata fields: a token, a since value and deleted pnrIds.
 */
package com.raldatra.android.http.model;

public final class Meta {

    public String token;
    public String since;

    public Deleted deleted;

    public static final class Deleted {

        public String[] pnrIds;
    }
}
