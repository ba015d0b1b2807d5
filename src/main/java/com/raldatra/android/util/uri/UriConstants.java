/*
 * Holds the locale-to-host table that each URI builder starts from, and the first path segment of
 * each link kind, which parsers compare against and builders append.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.net.Uri;

import androidx.collection.ArrayMap;

import com.raldatra.android.util.LocaleConstants;
import com.raldatra.android.util.LocaleUtils;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class UriConstants {

    static final Uri DEFAULT_URI = Uri.parse("https://eu.railbooking.example");

    static final Map<Locale, Uri> HOST_URIS_BY_LOCALE;

    static {
        // Keys are LocaleConstants values, and lookup uses Locale equality, so a locale that
        // differs from a key in country or variant gets the default host.
        final Map<Locale, Uri> map = new ArrayMap<Locale, Uri>();
        map.put(LocaleConstants.Locales.ENGLISH, Uri.parse("https://eu.railbooking.example"));
        map.put(LocaleConstants.Locales.FRENCH, Uri.parse("https://fr.railbooking.example"));
        map.put(LocaleConstants.Locales.GERMAN, Uri.parse("https://de.railbooking.example"));
        map.put(LocaleConstants.Locales.ITALIAN, Uri.parse("https://it.railbooking.example"));
        map.put(LocaleConstants.Locales.SPANISH, Uri.parse("https://es.railbooking.example"));
        HOST_URIS_BY_LOCALE = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the host for the context's locale, or DEFAULT_URI when that locale is not in the
     * table.
     */
    public static Uri getHostUri(Context context) {
        Uri uri = HOST_URIS_BY_LOCALE.get(LocaleUtils.getLocale(context));
        if (uri == null) {
            uri = DEFAULT_URI;
        }
        return uri;
    }

    static String ORDER_SEGMENT = "order";

    static String PROMOCODE_SEGMENT = "promocode";

    static String RESULTS_SEGMENT = "results";

    static String SEARCH_SEGMENT = "search";

    static String TICKETS_SEGMENT = "tickets";

    static String TRAINS_SEGMENT = "trains";
}
