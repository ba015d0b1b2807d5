/*
 * Resolves a URI segment to a Station through the station suggestions content provider. The
 * default lookup first asks for a sellable station whose slug equals the text. If there is none,
 * it falls back to a name search that prefers high suggestion scores, names that start with the
 * text, and short names. Each query uses only the first row and closes its cursor in a finally
 * block.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.provider.SuggestionsContract;

/**
 * Station lookup interface. Through the
 * {@link #findStation(android.content.Context, String)} method, it allows to look a station using a parameter.
 */
interface StationLookup {

    /**
     * Shared lookup used by the parsers unless another one is passed in; ContentStationLookup has
     * no fields, so one instance can serve all callers.
     */
    public static final StationLookup DEFAULT = new ContentStationLookup();

    /**
     * Find the station that best matches the given query.
     *
     * @param context a not null Context.
     * @param query a potential slug (the default implementation will query the content provider by slug), a potential name.
     * @return an instance of {@link com.raldatra.android.http.model.Station}, or null.
     */
    Station findStation(Context context, String query);

    static final class ContentStationLookup implements StationLookup {

        private static interface SlugQuery {

            public static final String[] COLUMNS = new String[] {
                    "id",
                    "info",
                    "name",
                    "slug",
                    "parent_slug",
                    "country"
            };

            /**
             * Only sellable stations match, and the slug is bound as a selection argument instead
             * of being placed in the SQL text.
             */
            public static final String SLUG_SELECTION = SqlHelper.and(
                    "is_sellable = 1",
                    "slug = ?");
        }

        private Station querySlug(Context context, String slug) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        SuggestionsContract.StationSuggestions.stationSuggestionsUri,
                        SlugQuery.COLUMNS,
                        SlugQuery.SLUG_SELECTION,
                        new String[]{slug},
                        "suggestion_score DESC");
                // Only the first row is used; with the score ordering, that is the highest-scored
                // sellable station with this slug.
                return CursorUtils2.hasFirstRow(cursor) ? Station.fromSuggestionCursor(cursor) : null;
            } finally {
                CursorUtils2.closeQuietly(cursor);
            }
        }

        private static final class NameQuery {

            public static final Uri CONTENT_URI = SuggestionsContract.StationSuggestions.stationSuggestionsUri;

            private static final String[] NAME_COLUMNS = new String[] {
                    "id",
                    "info",
                    "name",
                    "slug",
                    "parent_slug",
                    "country"
            };

            /**
             * A match may be at the start of the normalized name or at the start of any word after
             * a space; for an empty query, null is passed in place of the name condition.
             */
            public static String nameSelection(String query) {
                return SqlHelper.and("is_sellable = 1",
                        TextUtils.isEmpty(query) ? null : SqlHelper.or(
                                "normalized_name LIKE ?",
                                "normalized_name LIKE ?"));
            }

            public static String[] nameSelectionArgs(String query) {
                // The arguments fill the two LIKE placeholders in order: for brest they are brest%
                // and % brest%, matching a normalized name that begins with brest or contains a
                // word beginning with brest. For an empty query they are null.
                return TextUtils.isEmpty(query) ? null : new String[]{query + "%", "% " + query + "%"};
            }

            /**
             * Sorts by score, then puts names that start with the query before names that only
             * match a later word, then shorter names, then sorts alphabetically. The query is
             * escaped into the SQL text here because a sort order takes no bind arguments.
             */
            public static String sortOrder(String query) {
                final StringBuilder orderBy = new StringBuilder();
                orderBy.append("suggestion_score").append(" DESC, ");
                if (!TextUtils.isEmpty(query)) {
                    orderBy.append("CASE WHEN ").append("normalized_name").append(" LIKE ");
                    DatabaseUtils.appendEscapedSQLString(orderBy, query + "%");
                    orderBy.append(" THEN 1 ELSE 0 END DESC, ");
                }
                orderBy.append("LENGTH(").append("name").append(") ASC, ")
                        .append("name").append(" ASC");

                return orderBy.toString();
            }
        }

        private Station queryByName(Context context, String query) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        NameQuery.CONTENT_URI,
                        NameQuery.NAME_COLUMNS,
                        NameQuery.nameSelection(query),
                        NameQuery.nameSelectionArgs(query),
                        NameQuery.sortOrder(query));
                return CursorUtils2.hasFirstRow(cursor) ? Station.fromSuggestionCursor(cursor) : null;
            } finally {
                CursorUtils2.closeQuietly(cursor);
            }
        }

        @Override
        public Station findStation(Context context, String query) {
            // An exact slug match wins; the name search runs only when no sellable station has
            // that slug.
            Station result = querySlug(context, query);
            if (result == null) {
                result = queryByName(context, query);
            }
            return result;
        }
    }
}
