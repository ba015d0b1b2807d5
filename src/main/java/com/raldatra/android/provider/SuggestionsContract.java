package com.raldatra.android.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public final class SuggestionsContract extends ProviderUris {
    public static final String suggestionsAuthority = providerAuthority("suggestions");
    public static final Uri suggestionsUri = buildAuthorityUri(suggestionsAuthority);

    public static class StationSuggestions {
        public static final Uri stationSuggestionsUri = suggestionsUri.buildUpon()
                .appendPath("station_suggestions")
                .build();

        /**
         * Turns a station text into a search key. For example, "Sainte-Anne" becomes "ste anne"
         * and "Saint Étienne" becomes "st etienne".
         */
        public static String normalize(String info) {
            // Null and empty input are returned unchanged.
            if (TextUtils.isEmpty(info)) {
                return info;
            }

            // Remove accents
            info = net.gcardone.junidecode.Junidecode.unidecode(info);
            // Make sure everything is in lowercase
            info = info.toLowerCase(Locale.ROOT);
            // Remove everything but letters
            info = info.replaceAll("[^a-z]", " ");
            // Harmonize saints - ensures "Saint Germain" will be similar to "St Germain"
            info = info.replaceAll("\\bsaint\\b", "st");
            // Runs after non-letters become spaces, so hyphenated forms like "Sainte-Anne" have
            // word boundaries here.
            info = info.replaceAll("\\bsainte\\b", "ste");
            // Then replace multiple spaces by a single one (for the whole string)
            info = info.replaceAll("\\s+", " ");
            // trim spaces
            info = info.trim();

            return info;
        }
    }
}
