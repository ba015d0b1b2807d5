/*
 * Three-way comparison of int values, plus a variant that puts null first.
 */
package com.raldatra.android.lang;

/**
 * Comparison of int values.
 */
public final class ComparisonUtils {

    private ComparisonUtils() {
    }

    public static int compare(int a, int b) {
        // Compares rather than subtracts, so compare(Integer.MIN_VALUE, 1) gives -1 instead of
        // overflowing.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compareNullable(Integer a, Integer b) {
        // Null sorts before any value, and two nulls are equal.
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : compare(a, b);
    }
}
