/*
 * A single forwarder: parseInt calls IntegerUtils.parseInt with the same arguments.
 */
package com.raldatra.android.lang;

/**
 * Same parsing as {@link IntegerUtils} under the name some callers use.
 */
public final class Integers {

    private Integers() {
    }

    public static int parseInt(String value, int defaultValue) {
        return IntegerUtils.parseInt(value, defaultValue);
    }
}
