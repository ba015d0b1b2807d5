/*
 * Turns a Locale into its BCP 47 tag and back, so a locale can be stored as a string and rebuilt
 * from it; a null argument throws.
 */
package com.raldatra.android.util;

import java.util.Locale;

/**
 * Locales written as BCP 47 language tags ("fr-FR") and read back.
 */
public final class LocaleUtils2 {

    private LocaleUtils2() {
    }

    public static String formatLocaleTag(Locale locale) {
        return locale.toLanguageTag();
    }

    public static Locale parseLocale(String tag) {
        return Locale.forLanguageTag(tag);
    }
}
