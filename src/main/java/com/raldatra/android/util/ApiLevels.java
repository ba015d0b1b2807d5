/*
 * Forwards the JellyBean MR1 check to BuildVersion, so both names give the same answer on every
 * device.
 */
package com.raldatra.android.util;

/**
 * Same checks as {@link BuildVersion} under the name some callers use.
 */
public final class ApiLevels {

    private ApiLevels() {
    }

    public static boolean hasJellyBeanMr1() {
        return BuildVersion.isAtLeastJellyBeanMr1();
    }
}
