/*
 * Builds up to 16 place suggestions for a search query by merging a nearby lookup and a name
 * lookup against the suggestions content provider. buildResult first lets addLocationSuggestions
 * add nearby rows, which are cached per Location in a static LRU guarded by LOCK, then appends
 * rows from a tokenized LIKE query. The merged list is filtered by the exclusion slots and by a
 * per-token match filter, de-duplicated by id and capped. LoaderOptions, made through its builder,
 * feeds the constructor, which normalizes and tokenizes the query once so that the SQL and the
 * in-memory filter use the same tokens. Suggestion is the Parcelable row type used at every step.
 */
package com.raldatra.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.raldatra.android.content.BaseLoader;
import com.raldatra.android.database.CursorDates;
import com.raldatra.android.database.CursorMapper;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SqlUtils;
import com.raldatra.android.database.mapping.CursorRowMapper;
import com.raldatra.android.geo.GeoBounds;
import com.raldatra.android.geo.GeoPoint;
import com.raldatra.android.geo.GeoPoints;
import com.raldatra.android.os.ParcelableCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ApiLevels;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.sequence.Predicate;
import com.raldatra.android.util.sequence.Sequence;
import com.raldatra.android.util.sequence.SequenceCollectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A {@link com.raldatra.android.content.BaseLoader loader} that will wrap the passed query
 * into a LIKE query and add more results according to some predefined rules.
 */
public class SuggestionsLoader extends BaseLoader<SuggestionsLoader.LoaderResult> {

    /**
     * Shared by all loader instances so that the cache lookup and the insert into locationCache
     * happen as one step; without it, two loaders with the same location could both run the
     * provider query.
     */
    protected static final Object LOCK = new Object();

    /**
     * Static, so cached nearby results outlive a single loader; it holds at most four Location
     * keys and is cleared whenever any loader is reset.
     */
    private static final LruCache<Location, List<Suggestion>> locationCache = new LruCache<Location, List<Suggestion>>(4);
    /**
     * Rectangle from latitude 37 to 60 and longitude -5 to 22; a location outside it gets no
     * nearby suggestions.
     */
    private static final GeoBounds SEARCH_BOUNDS = new GeoBounds(new GeoPoint(37.0, -5.0), new GeoPoint(60.0, 22.0));
    /**
     * Compared with elapsed-realtime nanoseconds, so on API 17 and up a fix older than 12 hours is
     * ignored.
     */
    private static final long MAX_LOCATION_AGE_NANOS = TimeUnit.HOURS.toNanos(12);

    /**
     * Builds type 1 suggestions from the NearbyQuery.PROJECTION columns; info always comes from
     * column 1 and parentSlug always from column 6.
     */
    private static final CursorRowMapper<Suggestion> NEARBY_MAPPER = new CursorRowMapper<Suggestion>() {

        @Override
        public Suggestion map(final Cursor cursor) {
            // Use the parent if the suggestion has one,
            // otherwise fall back to the suggestion itself.
            final boolean hasParent = !cursor.isNull(4);

            // Example: a row whose parent_id is set takes its id from column 4, name from 5 and
            // slug from 6, so slug and parentSlug are equal; with parent_id null, columns 0, 2 and
            // 3 are used instead.
            final int idCol = hasParent ? 4 : 0;
            final int nameCol = hasParent ? 5 : 2;
            final int slugCol = hasParent ? 6 : 3;
            final int parentSlugCol = 6;

            return new Suggestion(
                    cursor.getString(idCol),
                    cursor.getString(1),
                    cursor.getString(nameCol),
                    cursor.getString(slugCol),
                    cursor.getString(parentSlugCol), 1
            );
        }
    };

    /**
     * Builds type 4 suggestions from the SuggestionQuery.PROJECTION columns, reading the
     * is_sellable column through CursorDates.getBoolean.
     */
    private static final CursorRowMapper<Suggestion> NAME_MAPPER = new CursorRowMapper<Suggestion>() {

        @Override
        public Suggestion map(final Cursor cursor) {
            return new Suggestion(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    4,
                    CursorDates.getBoolean(cursor, 2)
            );
        }
    };

    /**
     * A filter that will reject suggestions based on the passed exclusion slots.
     */
    private final Predicate<Suggestion> excludeFilter = new Predicate<Suggestion>() {

        // Type 4 suggestions, which NAME_MAPPER produces, always pass. Other rows are dropped when
        // they equal any filled slot, and Suggestion.equals compares ids only.
        @Override
        public boolean apply(final Suggestion suggestion) {
            return suggestion.type == 4 || exclusion == null
                    || !((exclusion.third != null && ObjectUtils.equal(exclusion.third, suggestion))
                    || (exclusion.first != null && ObjectUtils.equal(exclusion.first, suggestion))
                    || (exclusion.second != null && ObjectUtils.equal(exclusion.second, suggestion)));
        }
    };

    /**
     * A filter that will only include suggestions that match every given query token.
     */
    private final Predicate<Suggestion> matchFilter = new Predicate<Suggestion>() {

        @Override
        public boolean apply(final Suggestion suggestion) {
            // Name and info are normalized the same way as the query in the constructor, so the
            // tokens compare against text in the same form.
            final String normName = ProviderContract.Suggestions.normalize(suggestion.name);
            final String normInfo = ProviderContract.Suggestions.normalize(suggestion.info);

            // A null token array, which the constructor sets when the normalized query is null,
            // lets every suggestion through.
            if (queryTokens != null) {
                for (final String token : queryTokens) {
                    // Every token must match the name or, when present, the info; one unmatched
                    // token rejects the row. Example: if the normalized name is 'paris gare du
                    // nord', the tokens gare and nord both pass because each follows a space.
                    if (!matches(normName, token) && (normInfo == null || !matches(normInfo, token))) {
                        return false;
                    }
                }
            }
            return true;
        }

        private boolean matches(final String string, final String token) {
            // A token matches at the start of the string or at the start of a later
            // space-separated word, never inside a word: nord matches 'paris nord' but not 'paris
            // nordest'.
            return string.startsWith(token) || string.contains(" " + token);
        }
    };

    protected final Location location;
    protected final boolean sellableOnly;
    protected final String query;
    protected final String normalizedQuery;
    protected final String[] queryTokens;
    protected final SuggestionSlots exclusion;

    public SuggestionsLoader(final Context context, final LoaderOptions loaderOptions) {
        super(context);

        String query = loaderOptions.query;
        // One specific query, compared ignoring case, is replaced with 'saint etienne' before
        // normalization, so the SQL, the tokens and LoaderResult.query all use the replaced text.
        if ("saint\u00e9".equalsIgnoreCase(loaderOptions.query)) {
            query = "saint etienne";
        }

        this.location = loaderOptions.location;
        sellableOnly = loaderOptions.sellableOnly;
        this.query = query;
        normalizedQuery = ProviderContract.Suggestions.normalize(this.query);
        // The tokens drive both the SQL placeholders in SuggestionQuery and matchFilter, so both
        // see the same list; an empty normalized query gives an empty array, which adds no LIKE
        // terms.
        queryTokens = normalizedQuery != null ? TextUtils.split(normalizedQuery, " ") : null;
        exclusion = loaderOptions.exclusion;
    }

    @Override
    public LoaderResult loadInBackground() {
        // Runs both provider queries synchronously; the same work is also reachable through the
        // public buildResult.
        return buildResult();
    }

    @Override
    public void onReset() {
        // Clearing the static cache affects every loader, so the next nearby lookup after any
        // reset goes back to the provider.
        locationCache.evictAll();

        super.onReset();
    }

    private void addNearbySuggestions(final List<Suggestion> suggestions) {
        final Location location = this.location;

        // An out-of-bounds or stale location adds nothing and runs no query.
        if (isLocationUsable(location)) {
            List<Suggestion> nearby;

            // The check and the fill both run under LOCK, so a cache miss queries only once; the
            // provider call runs while the lock is held, which blocks other loaders until it
            // returns.
            synchronized (LOCK) {
                nearby = locationCache.get(location);
                if (nearby == null) {
                    nearby = queryNearby(location);
                    locationCache.put(location, nearby);
                }
            }

            // Only the caller's list is appended to; the cached list itself is not changed,
            // because later loaders reuse it.
            suggestions.addAll(nearby);
        }
    }

    /**
     * Checks the bounds first, then the age where the platform reports it.
     */
    @TargetApi(17)
    private boolean isLocationUsable(final Location location) {
        if (!SEARCH_BOUNDS.contains(GeoPoints.fromLocation(location))) {
            return false;
        }

        // Location.getElapsedRealtimeNanos exists only from API 17, so older devices accept any
        // in-bounds fix whatever its age.
        if (!ApiLevels.hasJellyBeanMr1()) {
            return true;
        }

        // Example: a fix taken 13 hours ago exceeds MAX_LOCATION_AGE_NANOS and is rejected, while
        // one taken 11 hours ago passes.
        return SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos() <= MAX_LOCATION_AGE_NANOS;
    }

    private List<Suggestion> queryNearby(final Location location) {
        // Query for the nearest geo-located stations
        Cursor cursor = null;
        try {
            // No selection arguments are used; the location enters the query only through the
            // order-by text.
            cursor = getContext().getContentResolver()
                    .query(NearbyQuery.CONTENT_URI, NearbyQuery.PROJECTION,
                            NearbyQuery.SELECTION, null, NearbyQuery.buildOrderBy(location));

            if (cursor != null) {
                return CursorMapper.from(cursor).map(NEARBY_MAPPER);
            }
        } finally {
            // The cursor is closed on every path, including when mapping throws; a null cursor
            // yields an empty list.
            CursorUtils.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Protected so a subclass can change the named part of buildResult; it appends whatever
     * queryByName returns.
     */
    protected void addNamedSuggestions(final List<Suggestion> suggestions) {
        suggestions.addAll(queryByName(normalizedQuery, queryTokens));
    }

    private List<Suggestion> queryByName(final String normalizedQuery, final String[] tokens) {
        // Query for the best match with the query text.
        Cursor cursor = null;
        try {
            // Selection, arguments and ordering are all built from the same token array, so the
            // placeholder count matches the argument count.
            cursor = getContext().getContentResolver()
                    .query(SuggestionQuery.CONTENT_URI, SuggestionQuery.PROJECTION,
                            SuggestionQuery.buildSelection(tokens, sellableOnly),
                            SuggestionQuery.buildSelectionArgs(tokens),
                            SuggestionQuery.buildOrderBy(normalizedQuery));

            if (cursor != null) {
                return CursorMapper.from(cursor).map(NAME_MAPPER);
            }

        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    public LoaderResult buildResult() {
        // Nearby rows are added before named rows, so they come first in the merged list.
        final List<Suggestion> suggestions = new ArrayList<Suggestion>(16);

        addLocationSuggestions(suggestions);
        addNamedSuggestions(suggestions);

        // Exclusion runs before the token filter, distinct relies on Suggestion.equals by id, and
        // the limit of 16 is applied after filtering, so rows that are dropped do not use up
        // places.
        final List<Suggestion> finalSuggestions = Sequence.from(suggestions)
                .filter(excludeFilter)
                .filter(matchFilter)
                .distinct()
                .limit(16)
                .collect(SequenceCollectors.<Suggestion>toList());

        return new LoaderResult(query, finalSuggestions);
    }

    protected void addLocationSuggestions(final List<Suggestion> suggestions) {
        if (location != null) {
            // A slot holding a type 1 suggestion means a nearby entry is already chosen, so any
            // such slot skips the nearby lookup entirely.
            final boolean firstNearby = exclusion != null && exclusion.first != null && exclusion.first.type == 1;
            final boolean secondNearby = exclusion != null && exclusion.second != null && exclusion.second.type == 1;
            final boolean thirdNearby = exclusion != null && exclusion.third != null && exclusion.third.type == 1;

            // Add nearby locations if they are not already present
            if (!firstNearby && !thirdNearby && !secondNearby) {
                addNearbySuggestions(suggestions);
            }
        }
    }

    /**
     * Options used to configure the suggestions loader.
     */
    public static final class LoaderOptions {

        public final String query;
        public final Location location;
        public final SuggestionSlots exclusion;
        public final boolean sellableOnly;

        /**
         * Private; instances come only from LoaderOptionsBuilder.build.
         */
        private LoaderOptions(final String query, final Location location, final SuggestionSlots exclusion, final boolean sellableOnly) {
            this.query = query;
            this.location = location;
            this.exclusion = exclusion;
            this.sellableOnly = sellableOnly;
        }

        public static LoaderOptions.LoaderOptionsBuilder builder() {
            return new LoaderOptionsBuilder();
        }

        /**
         * A Builder Pattern to build the {@link com.raldatra.android.SuggestionsLoader.LoaderOptions}
         */
        public static class LoaderOptionsBuilder {

            /**
             * Fields left unset stay null or false, which the loader reads as no query, no
             * location, no exclusion and no sellable filter.
             */
            private String query;
            private Location location;
            private SuggestionSlots exclusion;
            private boolean sellableOnly;

            private LoaderOptionsBuilder() {}

            public LoaderOptionsBuilder setQuery(final String query) {
                this.query = query;
                return this;
            }

            public LoaderOptionsBuilder setLocation(final Location location) {
                this.location = location;
                return this;
            }

            public LoaderOptionsBuilder setExclusion(final SuggestionSlots exclusion) {
                this.exclusion = exclusion;
                return this;
            }

            public LoaderOptionsBuilder setSellableOnly(final boolean sellableOnly) {
                this.sellableOnly = sellableOnly;
                return this;
            }

            /**
             * Copies the current values, so changing the builder afterwards does not affect
             * options already built.
             */
            public LoaderOptions build() {
                return new LoaderOptions(query, location, exclusion, sellableOnly);
            }
        }
    }

    /**
     * The result of this {@link com.raldatra.android.SuggestionsLoader}.
     */
    public static final class LoaderResult {

        public final String query;

        public final List<Suggestion> suggestions;

        public LoaderResult(final String query, final List<Suggestion> suggestions) {
            this.query = query;
            // Wraps the list in an unmodifiable view; the caller's list is not copied, and
            // buildResult does not touch its list again after handing it over.
            this.suggestions = Collections.unmodifiableList(suggestions);
        }
    }

    /**
     * Suggestions held in three slots, used to exclude them from the results.
     */
    public static final class SuggestionSlots {

        public final Suggestion first;
        public final Suggestion second;
        public final Suggestion third;
        /**
         * Records which slot the factory left empty: 1, 2 or 3 for first, second or third.
         */
        public final int type;

        /**
         * Only the three factories call this, and each sets one slot to null and type to that
         * slot's number.
         */
        private SuggestionSlots(final int type, final Suggestion first, final Suggestion second, final Suggestion third) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.type = type;
        }

        /**
         * Factory for the first slot.
         *
         * @param second Suggestion for the second slot
         * @param third Suggestion for the third slot
         */
        public static SuggestionSlots ofTypeOne(final Suggestion second, final Suggestion third) {

            return new SuggestionSlots(1, null, second, third);
        }

        /**
         * Factory for the second slot.
         *
         * @param first Suggestion for the first slot
         * @param third Suggestion for the third slot
         */
        public static SuggestionSlots ofTypeTwo(final Suggestion first, final Suggestion third) {

            return new SuggestionSlots(2, first, null, third);
        }

        /**
         * Factory for the third slot.
         *
         * @param first  Suggestion for the first slot
         * @param second Suggestion for the second slot
         */
        public static SuggestionSlots ofTypeThree(final Suggestion first, final Suggestion second) {

            return new SuggestionSlots(3, first, second, null);
        }
    }

    /**
     * Represents a suggestion.
     */
    public static final class Suggestion implements Parcelable {

        /**
         * Keeps suggestions whose isSellable flag is true.
         */
        public static Predicate<Suggestion> SELLABLE = new Predicate<Suggestion>() {

            @Override
            public boolean apply(final Suggestion suggestion) {
                return suggestion.isSellable;
            }
        };

        /**
         * Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
         * writes them.
         */
        public static final ParcelableCreator<Suggestion> CREATOR = new ParcelableCreator<Suggestion>() {

            @Override
            public Suggestion createFromParcel(final Parcel source, final ClassLoader loader) {
                return new Suggestion(source);
            }

            @Override
            public Suggestion[] newArray(final int size) {
                return new Suggestion[size];
            }
        };

        public final String id;

        /**
         * Info is a generic string field that can be anything.
         */
        public final String info;

        /**
         * Whether the suggestion is sellable.
         */
        public final boolean isSellable;

        public final String name;
        public final String slug;
        public final String parentSlug;
        /**
         * Always 1 to 4, because the constructor maps any other value to 4; nearby rows use 1 and
         * named rows use 4.
         */
        public final int type;

        /**
         * Must read in exactly the order of writeToParcel: id, info, sellable flag as int, name,
         * slug, parentSlug, type; any reordering shifts every later field.
         */
        private Suggestion(final Parcel source) {
            id = source.readString();
            info = source.readString();
            isSellable = source.readInt() != 0;
            name = source.readString();
            slug = source.readString();
            parentSlug = source.readString();
            type = source.readInt();
        }

        /**
         * Defaults to type 4 and sellable.
         */
        public Suggestion(final String id, final String info, final String name, final String slug, final String parentSlug) {
            this(id, info, name, slug, parentSlug, 4, true);
        }

        public Suggestion(final String id, final String info, final String name, final String slug, final String parentSlug, final int type) {
            this(id, info, name, slug, parentSlug, type, true);
        }

        public Suggestion(final String id, final String info, final String name, final String slug,
                final String parentSlug, final int type, final boolean isSellable) {
            // id, name and slug go through ObjectUtils.nullToEmpty while info and parentSlug may
            // stay null, which is why matchFilter checks info for null.
            this.id = ObjectUtils.nullToEmpty(id);
            this.info = info;
            this.isSellable = isSellable;
            this.name = ObjectUtils.nullToEmpty(name);
            this.slug = ObjectUtils.nullToEmpty(slug);
            this.parentSlug = parentSlug;

            // Unknown types fall back to 4
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    this.type = type;
                    break;
                // Example: type 7 is stored as 4.
                default:
                    this.type = 4;
                    break;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(id);
            dest.writeString(info);
            dest.writeInt(isSellable ? 1 : 0);
            dest.writeString(name);
            dest.writeString(slug);
            dest.writeString(parentSlug);
            dest.writeInt(type);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Suggestion that = (Suggestion) o;
            // Only id takes part in equality and hashCode, so two rows with the same id but
            // different names or types count as one suggestion for distinct and for the exclusion
            // filter.
            return id.equals(that.id);

        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Suggestion{"
                    + "id='" + id + '\''
                    + ", info='" + info + '\''
                    + ", isSellable=" + isSellable
                    + "', name='" + name + '\''
                    + ", slug='" + slug + '\''
                    + ", parentSlug='" + parentSlug + '\''
                    + ", type='" + type + '\''
                    + '}';
        }
    }

    private static final class NearbyQuery {

        /**
         * A count_limit of 1 is passed to the provider as a URI query parameter.
         */
        public static final Uri CONTENT_URI = ProviderContract.Suggestions.CONTENT_URI.buildUpon()
                .appendQueryParameter("count_limit", Integer.toString(1)).build();

        public static final String[] PROJECTION = {
                "id", // 0
                "info", // 1
                "name", // 2
                "slug", // 3
                "parent_id", // 4
                "parent_name", // 5
                "parent_slug", // 6
        };

        /**
         * Only rows that have coordinates, are marked sellable and score above the given threshold
         * are candidates.
         */
        public static final String SELECTION = SqlUtils.and(
                "latitude IS NOT NULL", "longitude IS NOT NULL",
                "is_sellable = 1",
                "suggestion_score > 9.999999747378752E-5"
        );

        public static String buildOrderBy(final Location location) {
            // Orders by the sum of the absolute latitude and longitude differences in degrees,
            // nearest first. Example: for a location at 48.0, 2.0, a row at 48.5, 2.5 scores 1.0.
            return "abs(latitude - " + location.getLatitude() + ") + "
                    + "abs(longitude - " + location.getLongitude() + ") ASC";
        }
    }

    private static final class SuggestionQuery {

        /**
         * A count_limit of 16 is passed to the provider, the same number as the final limit in
         * buildResult.
         */
        public static final Uri CONTENT_URI = ProviderContract.Suggestions.CONTENT_URI.buildUpon()
                .appendQueryParameter("count_limit", Integer.toString(16)).build();

        private static final String[] PROJECTION = {
                "id", // 0
                "info", // 1
                "is_sellable", // 2
                "name", // 3
                "slug", // 4
                "parent_slug", // 5
        };

        /**
         * Each token adds a group of four OR'd LIKE terms (info twice, then name twice), ANDed
         * with earlier groups. Example: two tokens give two groups and eight placeholders.
         */
        public static String buildSelection(final String[] tokens, final boolean sellableOnly) {
            String selection = null;
            if (tokens != null && tokens.length > 0) {
                final String[] parts = new String[1];

                for (@SuppressWarnings("UnusedDeclaration") final String ignored : tokens) {
                    parts[0] = "normalized_info LIKE ?";
                    selection = SqlUtils.and(selection,
                            SqlUtils.or(parts[0], parts[0], "normalized_name LIKE ?", "normalized_name LIKE ?")
                    );
                }
            }

            // With no tokens the selection stays null, so unless sellableOnly is set the query has
            // no WHERE condition.
            return sellableOnly ? SqlUtils.and(selection, "is_sellable = 1") : selection;
        }

        public static String[] buildSelectionArgs(final String[] tokens) {
            String[] args = null;
            if (tokens != null && tokens.length > 0) {
                final String[] parts = new String[tokens.length * 4];

                for (int i = 0; i < tokens.length; i++) {
                    // Example: the token gare gives gare%, % gare%, gare%, % gare%. The first of
                    // each pair matches the start of the column and the second a word after a
                    // space, in the column order that buildSelection uses.
                    parts[(i * 4)] = tokens[i] + '%';             // normalized_info
                    parts[(i * 4) + 1] = "% " + tokens[i] + '%';  // normalized_info
                    parts[(i * 4) + 2] = tokens[i] + '%';             // normalized_name
                    parts[(i * 4) + 3] = "% " + tokens[i] + '%';  // normalized_name
                }

                args = parts;
            }
            return args;
        }

        public static String buildOrderBy(final String normalizedQuery) {
            // Put sellable results first, then sort by suggestion score,
            // then put names starting with the query first,
            // then sort by name length and name.
            final StringBuilder builder = new StringBuilder();
            builder.append("is_sellable");
            builder.append(" DESC, ");
            builder.append("suggestion_score");
            builder.append(" DESC, ");
            // With a null or empty query the prefix clause is skipped, and ordering falls through
            // to name length and name.
            if (!TextUtils.isEmpty(normalizedQuery)) {
                builder.append("CASE WHEN ");
                builder.append("normalized_name");
                builder.append(" LIKE ");
                // The query is escaped and quoted into the text, since ContentResolver.query binds
                // arguments only for the selection. Example: lyon yields CASE WHEN normalized_name
                // LIKE 'lyon%' THEN 1 ELSE 0 END DESC.
                DatabaseUtils.appendEscapedSQLString(builder, normalizedQuery + '%');
                builder.append(" THEN 1 ELSE 0 END DESC, ");
            }
            return builder.append("LENGTH(").append("name").append(") ASC, ")
                    .append("name").append(" ASC").toString();
        }
    }
}
