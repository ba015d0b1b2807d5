/*
 * Holds one Locale constant per translated language. Most are language-only; PORTUGUESE_PORTUGAL
 * is the only one that also carries a country. LocaleResolver returns these same instances, so
 * callers can compare results against them by equality.
 */
package com.raldatra.android.util;

import java.util.Locale;

/**
 * The locales the app is translated to.
 */
public class LocaleConstants {

    public static final Locale CHINESE = Locale.CHINESE;
    public static final Locale CZECH = new Locale("cs");
    public static final Locale DANISH = new Locale("da");
    public static final Locale DUTCH = new Locale("nl");
    public static final Locale ENGLISH = Locale.ENGLISH;
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale GERMAN = Locale.GERMAN;
    public static final Locale ITALIAN = Locale.ITALIAN;
    public static final Locale NORWEGIAN_BOKMAL = new Locale("nb");
    public static final Locale POLISH = new Locale("pl");
    public static final Locale PORTUGUESE = new Locale("pt");
    public static final Locale PORTUGUESE_PORTUGAL = new Locale("pt", "PT");
    public static final Locale SPANISH = new Locale("es");
    public static final Locale SWEDISH = new Locale("sv");

    /**
     * Package-private so that the nested Locales class can extend it while code outside the
     * package cannot create instances.
     */
    LocaleConstants() {
    }

    /** The same constants, read as {@code LocaleConstants.Locales.X}. */
    public static final class Locales extends LocaleConstants {
        /**
         * Locales inherits the static fields, which is how the nested name reaches them. Its
         * private constructor stops anyone creating it.
         */
        private Locales() {
        }
    }
}
