/*
 * Compares, hashes and prints objects that may be null, and checks arguments for null. The alias
 * methods all end in equalsNullable or checkNotNullObject.
 */
package com.raldatra.android.util;

import java.util.Arrays;

/**
 * Null-safe comparisons and null checks.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equalsNullable(Object a, Object b) {
        // Two nulls are equal through ==. A null on one side only gives false without calling
        // equals.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equal(Object a, Object b) {
        return equalsNullable(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return equalsNullable(a, b);
    }

    public static boolean deepEquals(Object a, Object b) {
        // Wrapping both in one-element arrays lets Arrays.deepEquals compare arrays by content,
        // including nested or primitive ones, so two int arrays holding {1, 2} are equal.
        return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
    }

    public static <T extends Comparable<? super T>> int compareNullable(T a, T b) {
        // Null sorts before any value: compareNullable(null, "a") is -1, and two nulls give 0.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    public static int hashCodeOrZero(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    public static <T> T checkNotNullObject(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // Returning the argument lets a constructor check and assign in one step, as
        // TravelNotificationHelper does.
        return reference;
    }

    public static <T> T checkNotNull(T reference) {
        return checkNotNullObject(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String toStringOrNull(Object o) {
        return o == null ? null : o.toString();
    }

    public static String toStringOrDefault(Object o, String defaultValue) {
        return o == null ? defaultValue : o.toString();
    }
}
