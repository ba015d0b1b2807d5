/*
 * Builds a list of station suggestions in the background from the station-suggestions content
 * provider. A SuggestionRequest, made with its builder, supplies the query, an optional device
 * location, already chosen candidates and a sellable-only flag, and the constructor normalizes the
 * query and splits it into tokens. loadInBackground first adds nearby stations for a recent
 * location inside fixed bounds, taken from an LRU cache shared by all instances under a static
 * lock. It then adds token search results, removes candidates and token mismatches, drops
 * duplicates and keeps at most 16. Suggestion is the parcelable row type, and onReset empties the
 * shared cache.
 */
package com.raldatra.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.database.CursorCloser;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.maps.LatLng;
import com.raldatra.android.maps.LatLngBounds;
import com.raldatra.android.maps.LocationUtils;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.SuggestionsContract;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SuggestionLoader extends ContentObserverLoader<SuggestionLoader.SuggestionResult> {

    /**
     * Serializes lookups in the shared CACHE and the filling of it; the nearby query runs while
     * the lock is held, so a second loader waits and then reads the stored list instead of
     * querying again.
     */
    protected static final Object LOCK = new Object();
    /**
     * Holds nearby lists for at most four location keys, until evicted or cleared by onReset.
     */
    private static final LruCache<Location, List<Suggestion>> CACHE = new LruCache<>(4);
    /**
     * Latitude 37 to 60 and longitude -5 to 22; a location outside these bounds is never used for
     * nearby results.
     */
    private static final LatLngBounds SUPPORTED_BOUNDS = new LatLngBounds(new LatLng(37.0, -5.0), new LatLng(60.0, 22.0));
    /**
     * Maximum age of a location fix, measured on the elapsed-realtime clock, for it to be used.
     */
    private static final long CACHE_TTL_NANOS = TimeUnit.HOURS.toNanos(12);

    /**
     * Maps a nearby row to a NEARBY suggestion; when the row has a parent, the parent's id, name
     * and slug are used instead, while info, sellability, carriers and country still come from the
     * row itself.
     */
    private static final CursorMapper<Suggestion> NEARBY_MAPPER = new CursorMapper<Suggestion>() {

        @Override
        public Suggestion map(Cursor cursor) {
            final int idColumn;
            final int nameColumn;
            final int slugColumn;

            if (!cursor.isNull(NearbyQuery.C_PARENT_ID)) {
                idColumn = NearbyQuery.C_PARENT_ID;
                nameColumn = NearbyQuery.C_PARENT_NAME;
                slugColumn = NearbyQuery.C_PARENT_SLUG;
            } else {
                idColumn = NearbyQuery.C_ID;
                nameColumn = NearbyQuery.C_NAME;
                slugColumn = NearbyQuery.C_SLUG;
            }

            return new Suggestion(cursor.getString(idColumn), cursor.getString(NearbyQuery.C_INFO), cursor.getString(nameColumn), cursor.getString(slugColumn), cursor.getString(NearbyQuery.C_PARENT_SLUG), Suggestion.NEARBY, CursorUtils.getBoolean(cursor, NearbyQuery.C_IS_SELLABLE), cursor.getString(NearbyQuery.C_REALTIME_ENABLED_CARRIERS), cursor.getString(NearbyQuery.C_COUNTRY));
        }
    };

    /**
     * Column indices follow SearchQuery.COLUMNS, whose order differs from NearbyQuery.COLUMNS.
     */
    private static final CursorMapper<Suggestion> SEARCH_MAPPER = new CursorMapper<Suggestion>() {

        @Override
        public Suggestion map(Cursor cursor) {
            return new Suggestion(cursor.getString(SearchQuery.C_ID), cursor.getString(SearchQuery.C_INFO), cursor.getString(SearchQuery.C_NAME), cursor.getString(SearchQuery.C_SLUG), cursor.getString(SearchQuery.C_PARENT_SLUG), Suggestion.T_STATION, CursorUtils.getBoolean(cursor, SearchQuery.C_IS_SELLABLE), cursor.getString(SearchQuery.C_REALTIME_ENABLED_CARRIERS), cursor.getString(SearchQuery.C_COUNTRY));
        }
    };

    /**
     * Reads rows laid out like SuggestionProjection.COLUMNS; every row becomes a T_STATION
     * suggestion.
     */
    public static final CursorMapper<Suggestion> SUGGESTION_MAPPER = new CursorMapper<Suggestion>() {

        @Override
        public Suggestion map(Cursor cursor) {
            return new Suggestion(cursor.getString(SuggestionProjection.C_ID), cursor.getString(SuggestionProjection.C_INFO), cursor.getString(SuggestionProjection.C_NAME), cursor.getString(SuggestionProjection.C_SLUG), cursor.getString(SuggestionProjection.C_PARENT_SLUG), Suggestion.T_STATION, CursorUtils.getBoolean(cursor, SuggestionProjection.C_IS_SELLABLE), cursor.getString(SuggestionProjection.C_REALTIME_ENABLED_CARRIERS), cursor.getString(SuggestionProjection.C_COUNTRY));
        }
    };

    /**
     * Drops suggestions equal to an already chosen candidate; equality compares ids only, so a
     * nearby entry with the same id as the first candidate is removed.
     */
    private final Predicate<Suggestion> duplicateFilter = new Predicate<Suggestion>() {

        @Override
        public boolean test(Suggestion item) {
            // Items of any other type, nearby ones included, still go through the candidate check
            // below.
            if (!TextUtils.isEmpty(query) && item.type == Suggestion.T_STATION) {
                // Stations are kept as they are when a query is given.
                return true;
            }

            // With no candidates there is nothing to compare against.
            if (candidates == null) {
                return true;
            }

            if (candidates.third != null && ObjectUtils.equalsNullable(candidates.third, item)) {
                return false;
            }

            if (candidates.first != null && ObjectUtils.equalsNullable(candidates.first, item)) {
                return false;
            }

            if (candidates.second != null && ObjectUtils.equalsNullable(candidates.second, item)) {
                return false;
            }

            return true;
        }
    };

    /**
     * Keeps an item only if every query token matches its normalized name or info, either at the
     * start of the text or right after a space.
     */
    private final Predicate<Suggestion> tokenFilter = new Predicate<Suggestion>() {

        private boolean matchesQueryToken(String target, String queryToken) {
            // Example: the token gare matches gare du nord by prefix and paris gare through the
            // space form, but not lagare.
            return target.startsWith(queryToken) || target.contains(" " + queryToken);
        }

        @Override
        public boolean test(Suggestion item) {
            final String normalizedName = SuggestionsContract.StationSuggestions.normalize(item.name);
            final String normalizedInfo = SuggestionsContract.StationSuggestions.normalize(item.info);

            // Null tokens, which come from a null normalized query, let every item through.
            if (queryTokens != null) {
                for (String queryToken : queryTokens) {
                    final boolean matchesName = matchesQueryToken(normalizedName, queryToken);
                    // A null info cannot supply the match, so the name alone must match.
                    final boolean matchesInfo = normalizedInfo != null && matchesQueryToken(normalizedInfo, queryToken);

                    if (matchesName || matchesInfo) {
                        continue;
                    }

                    // A single unmatched token rejects the item, so the tokens combine as AND.
                    return false;
                }
            }

            return true;
        }
    };

    protected final Location location;
    protected final boolean sellableOnly;
    protected final CandidateSet candidates;
    protected final String query;
    protected final String normalizedQuery;
    protected final String[] queryTokens;

    public SuggestionLoader(Context context, SuggestionRequest request) {
        super(context);

        String query = request.query;
        // One exact input, compared without regard to case, is replaced by a fixed spelling before
        // normalization, so both the search and the returned result use the replacement.
        if ("saint\u00E9".equalsIgnoreCase(query)) {
            query = "saint etienne";
        }

        this.location = request.location;
        this.sellableOnly = request.sellableOnly;
        this.query = query;
        this.normalizedQuery = SuggestionsContract.StationSuggestions.normalize(this.query);
        // Splits on single spaces; SearchQuery builds one condition group per token, and
        // tokenFilter checks every token again on the rows that come back.
        this.queryTokens = normalizedQuery != null ? TextUtils.split(normalizedQuery, " ") : null;
        this.candidates = request.candidates;
    }

    private void addCachedNearby(List<Suggestion> results) {
        final Location searchLocation = location;
        // A stale or out-of-bounds location adds nothing and is never queried or cached.
        if (!isLocationFresh(searchLocation)) {
            return;
        }

        final List<Suggestion> suggestions;
        synchronized (LOCK) {
            final LruCache<Location, List<Suggestion>> cache = CACHE;

            // On a cache miss the provider is queried and the list is stored even when empty, so
            // that location is not queried again until it is evicted.
            List<Suggestion> nearbyNearby = cache.get(searchLocation);
            if (nearbyNearby == null) {
                nearbyNearby = queryNearby(searchLocation);
                cache.put(searchLocation, nearbyNearby);
            }

            suggestions = nearbyNearby;
        }

        // Adds the cached list's elements; the cached list itself is only read here.
        results.addAll(suggestions);
    }

    private List<Suggestion> querySearch(String query, String[] queryTokens) {
        Cursor cursor = null;
        try {
            // Selection, arguments and ordering all come from SearchQuery: the tokens drive the
            // LIKE filters and the normalized query drives the ranking.
            cursor = getContext().getContentResolver().query(SearchQuery.SEARCH_URI, SearchQuery.COLUMNS, SearchQuery.buildSelection(queryTokens, sellableOnly), SearchQuery.buildSelectionArgs(queryTokens), SearchQuery.buildOrderBy(query));
            if (cursor != null) {
                return CursorQuery.fromCursor(cursor).mapAll(SEARCH_MAPPER);
            }
        } finally {
            // Closes the cursor on both the return path and the exception path.
            CursorCloser.close(cursor);
        }

        // A null cursor gives an empty list rather than null.
        return Collections.emptyList();
    }

    private List<Suggestion> queryNearby(Location location) {
        Cursor cursor = null;
        try {
            // Only the sort order depends on the location; the selection is fixed.
            cursor = getContext().getContentResolver().query(NearbyQuery.NEARBY_URI, NearbyQuery.COLUMNS, NearbyQuery.SELECTION, null, NearbyQuery.orderByDistance(location));
            if (cursor != null) {
                return CursorQuery.fromCursor(cursor).mapAll(NEARBY_MAPPER);
            }
        } finally {
            CursorCloser.close(cursor);
        }

        return Collections.emptyList();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isLocationFresh(Location location) {
        if (!SUPPORTED_BOUNDS.contains(LocationUtils.toLatLng(location))) {
            // Locations outside the supported area are ignored.
            return false;
        }

        // Before API 17 a fix carries no elapsed-realtime stamp, so any in-bounds location counts
        // as fresh.
        if (!BuildVersion.isAtLeastJellyBeanMr1()) {
            return true;
        }

        // Age is the difference between two elapsed-realtime values; for example, a fix from 13
        // hours ago exceeds the 12-hour limit and is rejected.
        return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) <= CACHE_TTL_NANOS;
    }

    /**
     * Runs after the nearby step, so search rows follow any nearby ones in the merged list.
     */
    protected void addSearchResults(List<Suggestion> suggestions) {
        suggestions.addAll(querySearch(normalizedQuery, queryTokens));
    }

    protected void addNearbyIfNeeded(List<Suggestion> suggestions) {
        if (location == null) {
            return;
        }

        final CandidateSet knownSuggestions = candidates;
        // Nearby results are added only when no candidate slot already holds a NEARBY suggestion.
        final boolean hasAnyNearby = (knownSuggestions != null && knownSuggestions.first != null && knownSuggestions.first.type == Suggestion.NEARBY);
        final boolean hasBackNearby = (knownSuggestions != null && knownSuggestions.second != null && knownSuggestions.second.type == Suggestion.NEARBY);
        final boolean hasNearNearby = (knownSuggestions != null && knownSuggestions.third != null && knownSuggestions.third.type == Suggestion.NEARBY);

        if (!hasAnyNearby && !hasNearNearby && !hasBackNearby) {
            addCachedNearby(suggestions);
        }
    }

    @Override
    public SuggestionResult loadInBackground() {
        // Sixteen is both the initial capacity and the final limit.
        final List<Suggestion> rawResults = new ArrayList<>(16);

        addNearbyIfNeeded(rawResults);
        addSearchResults(rawResults);

        // Order matters here: candidates and token mismatches are removed before duplicates, and
        // limit then keeps the first 16 survivors, with nearby rows ahead of search rows.
        final List<Suggestion> suggestions = Stream.of(rawResults) //
                .filter(duplicateFilter) //
                .filter(tokenFilter) //
                .distinct() //
                .limit(16) //
                .collect(Collectors.toList());

        return new SuggestionResult(query, suggestions);
    }

    @Override
    public void onReset() {
        // Clears the cache shared by every instance, not only this loader's entries.
        CACHE.evictAll();
        super.onReset();
    }

    /**
     * Immutable set of builder values; any field left unset is null or false.
     */
    public static final class SuggestionRequest {

        public final String query;
        public final Location location;
        public final CandidateSet candidates;
        public final boolean sellableOnly;

        public static SuggestionRequestBuilder builder() {
            return new SuggestionRequestBuilder();
        }

        private SuggestionRequest(String query, Location location, CandidateSet candidates, boolean sellableOnly) {
            this.query = query;
            this.location = location;
            this.candidates = candidates;
            this.sellableOnly = sellableOnly;
        }

        public static class SuggestionRequestBuilder {

            private String query;
            private Location location;
            private CandidateSet candidates;
            private boolean sellableOnly;

            /**
             * Unset fields are passed as null or false; a null location skips nearby results.
             */
            public SuggestionRequest build() {
                return new SuggestionRequest(query, location, candidates, sellableOnly);
            }

            public SuggestionRequestBuilder location(Location location) {
                this.location = location;
                return this;
            }

            public SuggestionRequestBuilder sellableOnly(boolean sellableOnly) {
                this.sellableOnly = sellableOnly;
                return this;
            }

            public SuggestionRequestBuilder query(String query) {
                this.query = query;
                return this;
            }

            public SuggestionRequestBuilder candidates(CandidateSet candidates) {
                this.candidates = candidates;
                return this;
            }

            private SuggestionRequestBuilder() {}
        }
    }

    /**
     * Up to three already chosen suggestions; each factory leaves exactly one slot null and
     * records a different kind value.
     */
    public static final class CandidateSet {

        public final Suggestion first;
        public final Suggestion second;
        public final Suggestion third;

        public final int kind;

        private CandidateSet(int kind, Suggestion first, Suggestion second, Suggestion third) {
            this.first = first;
            this.second = second;
            this.third = third;

            this.kind = kind;
        }

        /**
         * Kind 3, with the third slot empty.
         */
        public static CandidateSet ofMixed(Suggestion first, Suggestion second) {
            return new CandidateSet(3, first, second, null);
        }

        /**
         * Kind 1, with the first slot empty.
         */
        public static CandidateSet ofFirst(Suggestion second, Suggestion third) {
            return new CandidateSet(1, null, second, third);
        }

        /**
         * Kind 2, with the second slot empty.
         */
        public static CandidateSet ofSecond(Suggestion first, Suggestion third) {
            return new CandidateSet(2, first, null, third);
        }
    }

    private static final class NearbyQuery {

        /**
         * Passes a count_limit of 1 to the provider.
         */
        public static final Uri NEARBY_URI = SuggestionsContract.StationSuggestions.stationSuggestionsUri.buildUpon() //
                .appendQueryParameter("count_limit", Integer.toString(1)) //
                .build();

        public static final String[] COLUMNS = {"id", "info", "name", "slug", "parent_id", "parent_name", "parent_slug", "is_sellable", "realtime_enabled_carriers", "country"};

        /**
         * Only sellable rows that have coordinates and a score above the fixed threshold can be
         * chosen as nearby.
         */
        public static final String SELECTION = SqlHelper.and( //
                "latitude IS NOT NULL", //
                "longitude IS NOT NULL", //
                "is_sellable = 1", //
                "suggestion_score > 9.999999747378752E-5" //
                );

        /**
         * Indices match the COLUMNS order above.
         */
        public static final int C_ID = 0;
        public static final int C_INFO = 1;
        public static final int C_NAME = 2;
        public static final int C_SLUG = 3;
        public static final int C_PARENT_ID = 4;
        public static final int C_PARENT_NAME = 5;
        public static final int C_PARENT_SLUG = 6;
        public static final int C_IS_SELLABLE = 7;
        public static final int C_REALTIME_ENABLED_CARRIERS = 8;
        public static final int C_COUNTRY = 9;

        public static String orderByDistance(Location location) {
            // Sorts by the sum of the absolute latitude and longitude differences: for a device at
            // 48.0, 2.0, a row at 48.5, 2.3 scores 0.8. The coordinates are concatenated into the
            // clause as numbers.
            return "abs(latitude - " + location.getLatitude() + ") + abs(longitude - " + location.getLongitude() + ") ASC";
        }
    }

    private static final class SearchQuery {

        /**
         * Passes a count_limit of 16 to the provider, the same as the final limit.
         */
        public static final Uri SEARCH_URI = SuggestionsContract.StationSuggestions.stationSuggestionsUri.buildUpon() //
                .appendQueryParameter("count_limit", Integer.toString(16)) //
                .build();

        private static final String[] COLUMNS = {"id", "info", "is_sellable", "name", "slug", "parent_slug", "realtime_enabled_carriers", "country"};
        private static final int C_ID = 0;
        private static final int C_INFO = 1;
        private static final int C_IS_SELLABLE = 2;
        private static final int C_NAME = 3;
        private static final int C_SLUG = 4;
        private static final int C_PARENT_SLUG = 5;
        private static final int C_REALTIME_ENABLED_CARRIERS = 6;
        private static final int C_COUNTRY = 7;

        /**
         * Builds one OR group of four LIKE conditions per token, joins all groups with AND, and
         * adds the sellable condition when requested; two tokens give eight placeholders.
         */
        public static String buildSelection(String[] tokens, boolean sellableOnly) {
            String selection = null;

            // With no tokens and no sellable flag, the selection stays null.
            if (tokens != null && tokens.length > 0) {
                for (int i = 0; i < tokens.length; i++) {
                    selection = SqlHelper.and(selection, SqlHelper.or("normalized_info LIKE ?", "normalized_info LIKE ?", "normalized_name LIKE ?", "normalized_name LIKE ?"));
                }
            }

            if (sellableOnly) {
                selection = SqlHelper.and(selection, "is_sellable = 1");
            }

            return selection;
        }

        // Each token matches the start of the text or the start of a word, for both info and name.
        public static String[] buildSelectionArgs(String[] tokens) {
            // Argument order per token matches the placeholders: start of text, then start of a
            // word, first for info and then for name; for example, lyon gives lyon%, % lyon%,
            // lyon%, % lyon%. The result is null when there are no tokens.
            String[] selectionArgs = null;
            if (tokens != null && tokens.length > 0) {
                int j = 0;
                selectionArgs = new String[tokens.length * 4];

                for (int i = 0, tokensLength = tokens.length; i < tokensLength; i++) {
                    final String startWildcard = tokens[i] + "%";
                    final String wordWildcard = "% " + tokens[i] + "%";

                    selectionArgs[j++] = startWildcard;
                    selectionArgs[j++] = wordWildcard;
                    selectionArgs[j++] = startWildcard;
                    selectionArgs[j++] = wordWildcard;
                }
            }

            return selectionArgs;
        }

        /**
         * Sort keys in order: sellable rows first, then higher score, then names starting with the
         * whole query, then shorter names, then alphabetical order.
         */
        public static String buildOrderBy(String query) {
            final StringBuilder orderBy = new StringBuilder();

            orderBy.append("is_sellable") //
                    .append(" DESC, ");

            orderBy.append("suggestion_score") //
                    .append(" DESC, ");

            if (!TextUtils.isEmpty(query)) {
                orderBy.append("CASE WHEN ") //
                        .append("normalized_name") //
                        .append(" LIKE ");
                // The query is quoted and escaped into the clause; for example, gare de lyon gives
                // CASE WHEN normalized_name LIKE 'gare de lyon%' THEN 1 ELSE 0 END DESC.
                DatabaseUtils.appendEscapedSQLString(orderBy, query + "%");
                orderBy.append(" THEN 1 ELSE 0 END DESC, ");
            }

            orderBy.append("LENGTH(").append("name").append(") ASC") //
                    .append(", ").append("name").append(" ASC");

            return orderBy.toString();
        }
    }

    public static final class SuggestionResult {

        public final String query;
        public final List<Suggestion> suggestions;

        public SuggestionResult(String query, List<Suggestion> suggestions) {
            this.query = query;
            // The list is wrapped, not copied; callers cannot modify it through this field.
            this.suggestions = Collections.unmodifiableList(suggestions);
        }
    }

    /**
     * Equality and hash use only the id, so two suggestions with the same id count as equal
     * whatever their other fields hold.
     */
    public static final class Suggestion implements Parcelable {

        /**
         * Type values; the main constructor maps any other number to T_STATION.
         */
        private static final int NEARBY = 1;
        private static final int INTERMEDIATE = 2;
        private static final int MIXED = 3;
        private static final int T_STATION = 4;

        public static Predicate<Suggestion> SELLABLE_FILTER = new Predicate<Suggestion>() {

            @Override
            public boolean test(Suggestion value) {
                return value.sellable;
            }
        };

        /**
         * Rebuilds each suggestion through the private parcel constructor.
         */
        public static final DefaultLoaderCreator<Suggestion> CREATOR = new DefaultLoaderCreator<Suggestion>() {

            @Override
            public Suggestion createFromParcel(Parcel source, ClassLoader loader) {
                return new Suggestion(source);
            }

            @Override
            public Suggestion[] newArray(int size) {
                return new Suggestion[size];
            }
        };

        public final String id;
        public final String info;
        public final String name;
        public final String slug;
        public final String parentSlug;
        public final boolean sellable;
        public final int type;
        public String realtimeCarriers;
        public String country;

        /**
         * These shorter forms default to sellable, empty carriers and the station type unless a
         * type or country is given.
         */
        public Suggestion(String id, String info, String name, String slug, String parentSlug) {
            this(id, info, name, slug, parentSlug, T_STATION, true, "", "");
        }

        public Suggestion(String id, String info, String name, String slug, String parentSlug, String country) {
            this(id, info, name, slug, parentSlug, T_STATION, true, "", country);
        }

        public Suggestion(String id, String info, String name, String slug, String parentSlug, int type) {
            this(id, info, name, slug, parentSlug, type, true, "", "");
        }

        public Suggestion(String id, String info, String name, String slug, String parentSlug, int type, boolean sellable, String realtimeCarriers, String country) {
            this.id = ObjectUtils.checkNotNullObject(id);
            this.info = info;
            this.sellable = sellable;
            this.name = ObjectUtils.checkNotNullObject(name);
            this.slug = ObjectUtils.checkNotNullObject(slug);
            this.parentSlug = parentSlug;
            // Unknown type values fall back to T_STATION.
            this.type = type == NEARBY || type == INTERMEDIATE || type == MIXED || type == T_STATION ? type : T_STATION;
            this.realtimeCarriers = realtimeCarriers;
            this.country = country;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (other == null || getClass() != other.getClass()) {
                return false;
            }

            return id.equals(((Suggestion) other).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Suggestion{" + "id='" + id + '\'' + ", info='" + info + "', isSellable=" + sellable + "', name='" + name + '\'' + ", slug='" + slug + '\'' + ", parentSlug='" + parentSlug + '\'' + ", type='" + type + '\'' + ", country='" + country + '\'' + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the parcel constructor's read order field for field;
            // sellable is written as 1 or 0.
            dest.writeString(id);
            dest.writeString(info);
            dest.writeInt(sellable ? 1 : 0);
            dest.writeString(name);
            dest.writeString(slug);
            dest.writeString(parentSlug);
            dest.writeInt(type);
            dest.writeString(realtimeCarriers);
            dest.writeString(country);
        }

        /**
         * Reads fields in writeToParcel's order; it skips both the checkNotNullObject calls and
         * the type coercion of the main constructor.
         */
        private Suggestion(Parcel source) {
            this.id = source.readString();
            this.info = source.readString();
            this.sellable = source.readInt() != 0;
            this.name = source.readString();
            this.slug = source.readString();
            this.parentSlug = source.readString();
            this.type = source.readInt();
            this.realtimeCarriers = source.readString();
            this.country = source.readString();
        }
    }

    /**
     * Same column layout as SearchQuery, on the plain suggestions URI without a count limit;
     * SUGGESTION_MAPPER reads rows in this layout.
     */
    static final class SuggestionProjection {

        public static final String[] COLUMNS = {"id", "info", "is_sellable", "name", "slug", "parent_slug", "realtime_enabled_carriers", "country"};
        public static final Uri URI = SuggestionsContract.StationSuggestions.stationSuggestionsUri;

        public static final int C_ID = 0;
        public static final int C_INFO = 1;
        public static final int C_IS_SELLABLE = 2;
        public static final int C_NAME = 3;
        public static final int C_SLUG = 4;
        public static final int C_PARENT_SLUG = 5;
        public static final int C_REALTIME_ENABLED_CARRIERS = 6;
        public static final int C_COUNTRY = 7;
    }
}
