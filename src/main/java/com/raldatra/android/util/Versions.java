/*
 * Tells whether the device runs at least Android 7.1 (N MR1) by asking BuildVersion.
 */
package com.raldatra.android.util;

/**
 * Same checks as {@link BuildVersion} under the name some callers use.
 */
public final class Versions {

    private Versions() {
    }

    public static boolean isAtLeastNMr1() {
        return BuildVersion.isAtLeastNMr1();
    }
}
