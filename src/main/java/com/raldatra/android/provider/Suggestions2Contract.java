package com.raldatra.android.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Contract for the stations suggestion provider, where a search term is carried as a path segment.
 */
public final class Suggestions2Contract extends ProviderUris {
    public static final String suggestions2Authority = providerAuthority("suggestions2");
    public static final Uri suggestions2Uri = buildAuthorityUri(suggestions2Authority);

    public static class Stations {

        public static final Uri stationsUri = suggestions2Uri.buildUpon()
                .appendPath("stations")
                .build();

        public static Uri buildSearchUri(String term) {
            return appendPathSegment(stationsUri, term);
        }

        public static String getSearchTerm(Uri uri) {
            return getPathSegment(uri);
        }

        /**
         * Must give the same result as the seeding step, since stored keys and search terms are
         * compared with each other. For example, "Saint-Lazare" becomes "st lazare".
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
            // "sainte" stays distinct from "saint" because \b needs a word boundary right after
            // the "t".
            info = info.replaceAll("\\bsainte\\b", "ste");
            // Then replace multiple spaces by a single one (for the whole string)
            info = info.replaceAll("\\s+", " ");
            // trim spaces
            info = info.trim();

            return info;
        }
    }
}
