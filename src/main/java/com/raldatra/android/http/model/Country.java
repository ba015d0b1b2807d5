package com.raldatra.android.http.model;

import android.content.Context;
import android.text.TextUtils;

import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * This class represents a country in the context of the application, ie. some of its properties are localized.
 */
public class Country {

    private final Locale locale;

    private Country(Locale locale) {
        this.locale = ObjectUtils.checkNotNullObject(locale);
    }

    /**
     * @param iso3Code
     *         If `null` this method would throw a NullPointerException.
     *
     * @return The Country object corresponding to a specific ISO3 code; null if not found.
     */
    public static Country findByCode(String iso3Code) {
        // Linear scan over all supported countries; comparison is case-sensitive.
        for (Country country : getAll()) {
            if (iso3Code.equals(country.getIso3Code())) {
                return country;
            }
        }
        return null;
    }

    /**
     * @return an immutable list of all the country supported by the application.
     */
    public static List<Country> getAll() {
        // The list is built once under the lock and then shared; it is unmodifiable, so sharing it
        // is fine.
        final Object lock = countriesLock;

        synchronized (lock) {
            if (countries == null) {
                final List<Country> countries = new ArrayList<>();

                for (String countryCode : Locale.getISOCountries()) {
                    // A country-only locale with an empty language, used just for its country code
                    // and display name.
                    final Locale locale = new Locale("", countryCode);
                    // Skip the locales without an ISO 3 code.
                    if (!TextUtils.isEmpty(getIso3Country(locale))) {
                        countries.add(new Country(locale));
                    }
                }

                // Assigned only once the list is complete, so other threads never see a partial
                // list.
                Country.countries = Collections.unmodifiableList(countries);
            }

            return countries;
        }
    }

    /**
     * Locale.getISO3Country() can throw an exception if it cannot find an ISO3 code for the provided locale.
     */
    private static String getIso3Country(Locale locale) {
        String isoCode = null;
        try {
            isoCode = locale.getISO3Country();
        } catch (MissingResourceException e) {
            // No need to do anything: isoCode stays null.
        }
        return isoCode;
    }

    /**
     * @return An immutable list of Country.
     */
    public static List<Country> sort(Context context, List<Country> countries) {
        return sortForLocale(context, Locale.getDefault(), countries);
    }

    /**
     * Sort by name by having the country of the given locale first.
     *
     * @return An immutable list of Country.
     */
    public static List<Country> sortForLocale(final Context context, Locale locale,
            List<Country> countries) {
        // The locale's country, if any, is put first; a locale with no resolvable ISO3 country
        // leaves the order unchanged.
        final String isoCode = getIso3Country(locale);
        // If we don't have an ISO code for the given locale there isn't anything we can do.
        if (isoCode == null) {
            return Collections.unmodifiableList(countries);
        }
        return Collections.unmodifiableList(Stream.of(countries).sorted(new Comparator<Country>() {
            @Override
            public int compare(Country first, Country second) {
                // Detect if first or second country is the current user country:
                final boolean firstIsDefault = isoCode.equals(first.getIso3Code());
                final boolean secondIsDefault = isoCode.equals(second.getIso3Code());

                // Countries of equal rank fall back to display-name order in the app's locale.
                if (firstIsDefault == secondIsDefault) {
                    // If both country have the same type, we just compare alphabetically:
                    return StringUtils.compare(first.getDisplayName(context), second.getDisplayName(context));
                }

                // Otherwise the country with the same code (ie: user country) comes first
                return firstIsDefault ? -1 : 1;
            }
        }).collect(Collectors.<Country>toList()));
    }

    public String getIso3Code() {
        return getIso3Country(locale);
    }

    public String getDisplayName(Context context) {
        return locale.getDisplayCountry(LocaleUtils.getLocale(context));
    }

    private static final Object countriesLock = new Object();
    private static List<Country> countries;
}
