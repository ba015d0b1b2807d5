/*
 * Turns either a locale code or a language tag into a Locale.
 */
package com.raldatra.android.util;

import java.util.Locale;

public interface LocaleResolver2 {

    Locale localeForCode(String localeCode);

    Locale localeForTag(String languageTag);

}
