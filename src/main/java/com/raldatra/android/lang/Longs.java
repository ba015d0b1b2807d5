/*
 * Three-way comparison that never subtracts, so extreme longs can't overflow.
 */
package com.raldatra.android.lang;

/**
 * Comparison of long values.
 */
public final class Longs {

    private Longs() {
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
