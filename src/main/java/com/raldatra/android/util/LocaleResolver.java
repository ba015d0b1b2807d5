/*
 * Maps a country code or a language tag to one of the app's language constants by scanning a fixed
 * priority list, where the first match wins. Only language-only constants are in the list, so a
 * resolved app language never carries a country.
 */
package com.raldatra.android.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves the app's language locales ({@link LocaleConstants}) from a country code or a language
 * tag. A language the app has gives back its constant itself, so lookups keyed by those constants
 * find it.
 */
public class LocaleResolver implements LocaleResolver2 {

    /**
     * Order matters: when a country has several of these languages, the earlier one wins. For CH,
     * French is chosen before German and Italian when the platform lists all three.
     */
    private static final List<Locale> LANGUAGES = Arrays.asList(LocaleConstants.FRENCH, LocaleConstants.GERMAN,
            LocaleConstants.ITALIAN, LocaleConstants.SPANISH, LocaleConstants.ENGLISH, LocaleConstants.DUTCH,
            LocaleConstants.PORTUGUESE, LocaleConstants.POLISH, LocaleConstants.CZECH, LocaleConstants.DANISH,
            LocaleConstants.SWEDISH, LocaleConstants.NORWEGIAN_BOKMAL, LocaleConstants.CHINESE);

    /** The first of the app's languages spoken in the country (ISO 3166 code), else null. */
    @Override
    public Locale localeForCode(String localeCode) {
        if (localeCode == null) {
            return null;
        }
        // Upper-casing lets "ch" match the same as "CH". The set of available locales is rebuilt
        // on every call.
        String country = localeCode.toUpperCase(Locale.ROOT);
        Set<Locale> available = new HashSet<>(Arrays.asList(Locale.getAvailableLocales()));
        for (Locale language : LANGUAGES) {
            // Only each constant's language is used. The test asks whether the platform offers
            // that language in this country, for example de with AT.
            if (available.contains(new Locale(language.getLanguage(), country))) {
                return language;
            }
        }
        return null;
    }

    /** The app's language of the tag, or the tag's own locale when the app doesn't have it. */
    @Override
    public Locale localeForTag(String languageTag) {
        // forLanguageTag("pt-BR") has the language pt, so PORTUGUESE comes back and the region is
        // dropped.
        Locale locale = Locale.forLanguageTag(languageTag);
        for (Locale language : LANGUAGES) {
            if (language.getLanguage().equals(locale.getLanguage())) {
                return language;
            }
        }
        // A language outside the list keeps the tag's whole locale, including any region, as with
        // ja-JP.
        return locale;
    }
}
