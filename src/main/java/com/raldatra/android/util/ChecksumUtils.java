/*
 * Passes the number straight to LuhnValidator.isValidLuhn, so that method's handling of null or
 * non-digit input applies unchanged.
 */
package com.raldatra.android.util;

/**
 * Card number checksum, the same check as {@link LuhnValidator}.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static boolean isValid(String number) {
        return LuhnValidator.isValidLuhn(number);
    }
}
