/*
 * Lets callers reach the locale constants as Locales.LocaleConstants, Locales.LOCALE_CONSTANTS or
 * Locales.CONSTANTS. Each nested class is final, adds nothing and has a private constructor, so it
 * only serves as a name for the inherited static constants.
 */
package com.raldatra.android.util;

/**
 * The same locale constants as {@link com.raldatra.android.util.LocaleConstants}, under the names
 * some callers read them by.
 */
public final class Locales {

    private Locales() {
    }

    public static final class LocaleConstants extends com.raldatra.android.util.LocaleConstants {
        private LocaleConstants() {
        }
    }

    public static final class LOCALE_CONSTANTS extends com.raldatra.android.util.LocaleConstants {
        private LOCALE_CONSTANTS() {
        }
    }

    public static final class CONSTANTS extends com.raldatra.android.util.LocaleConstants {
        private CONSTANTS() {
        }
    }
}
