package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A {@link SuggestionLoader} that also adds the travels and stations suggested for the given key.
 */
public final class SuggestionCursorLoader extends SuggestionLoader {

    /**
     * Content provider query for the suggested stations.
     */
    private static final class StationsQuery {

        private static final String[] projection = {
                "suggested_station_station_id",
                "suggested_station_station_info",
                "suggested_station_station_name",
                "suggested_station_station_slug",
                "suggested_station_station_parent_slug",
        };

        public static Uri uriFor(String email) {
            return ProviderContract.Users.suggestedStationsUri(email);
        }
    }

    /**
     * Content provider query for the suggested travels.
     */
    private static final class TravelsQuery {

        /**
         * matches only the travels whose departure and arrival stations are both sellable.
         */
        public static final String selection = SqlHelper.and(
                "suggested_travel_arrival_station_is_sellable = 1",
                "suggested_travel_departure_station_is_sellable = 1"
        );

        private static final String[] projection = {
                "suggested_travel_departure_station_id",
                "suggested_travel_departure_station_info",
                "suggested_travel_departure_station_name",
                "suggested_travel_departure_station_slug",
                "suggested_travel_departure_station_parent_slug",

                "suggested_travel_arrival_station_id",
                "suggested_travel_arrival_station_info",
                "suggested_travel_arrival_station_name",
                "suggested_travel_arrival_station_slug",
                "suggested_travel_arrival_station_parent_slug",
                "suggested_travel_order",
        };

        public static Uri uriFor(String email) {
            return ProviderContract.Users.suggestedTravelsUri(email);
        }
    }

    /**
     * travel suggestions cache, owns a single entry.
     */
    private static final LruCache<String, List<TravelSuggestion>> travelCache = new LruCache<>(1);

    /**
     * station suggestions, owns 4 entries.
     */
    private static final LruCache<String, List<Suggestion>> stationCache = new LruCache<>(4);

    /**
     * the key the caches currently hold results for.
     */
    private static String cachedKey = null;

    /**
     * maps a row of the suggested stations query to a {@link Suggestion}.
     */
    private static final CursorMapper<Suggestion> stationMapper = new CursorMapper<Suggestion>() {
        @Override
        public Suggestion map(Cursor cursor) {
            return new Suggestion(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    3);
        }
    };

    /**
     * maps a row of the suggested travels query to a {@link TravelSuggestion},
     * which is a holder for departure and arrival suggestion, plus ordering
     * field.
     */
    private static final CursorMapper<TravelSuggestion> travelMapper = new CursorMapper<TravelSuggestion>() {
        @Override
        public TravelSuggestion map(Cursor cursor) {
            return new TravelSuggestion(
                    new Suggestion(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            2),
                    new Suggestion(cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            2),
                    cursor.getInt(10)
            );
        }
    };

    /**
     * keeps a {@link TravelSuggestion} whose departure matches the current departure
     * candidate or, when there is none, whose arrival matches the current arrival candidate.
     */
    private final Predicate<TravelSuggestion> sellablePredicate = new Predicate<TravelSuggestion>() {
        @Override
        public boolean test(TravelSuggestion suggestion) {
            // Reads candidates once so the test sees one consistent set; with no candidates
            // nothing is kept.
            final CandidateSet s = candidates;
            return s != null
                    && (s.first != null ? ObjectUtils.equalsNullable(suggestion.departure, s.first)
                    : s.third != null && ObjectUtils.equalsNullable(suggestion.arrival, s.third));
        }
    };

    /**
     * orders the {@link TravelSuggestion}s by their order column.
     */
    private final Comparator<TravelSuggestion> orderComparator = new Comparator<TravelSuggestion>() {
        @Override
        public int compare(TravelSuggestion lhs, TravelSuggestion rhs) {
            // Subtraction is fine while order values stay small enough not to overflow an int.
            return lhs.order - rhs.order;
        }
    };

    /**
     * Selects the station to keep from a {@link TravelSuggestion}: the arrival when
     * the departure matches the departure candidate, the departure otherwise.
     */
    private final Mapper<TravelSuggestion, Suggestion> stationSelector = new Mapper<TravelSuggestion, Suggestion>() {
        @Override
        public Suggestion apply(TravelSuggestion suggestion) {
            // Returns the arrival when the departure equals the departure candidate, so the
            // suggestion is the other end of the travel.
            return ObjectUtils.equalsNullable(suggestion.departure, candidates.first)
                    ? suggestion.arrival : suggestion.departure;
        }
    };

    /**
     * the query parameter
     */
    private final String searchKey;

    public SuggestionCursorLoader(Context context, SuggestionRequest request, String key) {
        super(context, request);

        this.searchKey = key;

        // A new key empties both caches, so they only ever hold results for one key at a time.
        synchronized (LOCK) {
            // clears the caches when the key changes
            if (!ObjectUtils.equalsNullable(key, cachedKey)) {
                travelCache.evictAll();
                stationCache.evictAll();
                cachedKey = key;
            }
        }
    }

    /**
     * adds the station suggestions stored for the key.
     */
    private void addStations(List<Suggestion> results) {
        List<Suggestion> stations;
        final String key = searchKey;

        // The query runs inside the lock, so concurrent loaders for the same key query only once.
        synchronized (LOCK) {
            stations = stationCache.get(key);

            if (stations == null) {
                stations = mergeStationDetails(queryStations(key));
                stationCache.put(key, stations);
            }

            results.addAll(stations);
        }
    }

    /**
     * adds the travel suggestions stored for the key.
     */
    private void addTravels(List<Suggestion> results) {
        List<TravelSuggestion> travels;
        final String key = searchKey;

        synchronized (LOCK) {
            travels = travelCache.get(key);

            if (travels == null) {
                travels = queryTravels(key);
                travelCache.put(key, travels);
            }
        }

        // queryTravels never returns null, so this check only guards the cache contents.
        if (travels == null) {
            return;
        }

        // keeps the travels matching the current candidates, in order, each mapped to its other station
        results.addAll(
                Stream.of(travels)
                        .filter(sellablePredicate)
                        .sorted(orderComparator)
                        .map(stationSelector)
                        .collect(Collectors.<Suggestion>toList())
        );
    }

    /**
     * Queries the suggested stations for a search key.
     *
     * @return the sellable suggested stations sorted by their order, may be an empty list
     * but never {@code null}.
     */
    private List<Suggestion> queryStations(String key) {
        Cursor cursor = null;

        try {
            // runs the query and parse the items.
            cursor = getContext().getContentResolver().query(
                    StationsQuery.uriFor(key),
                    StationsQuery.projection,
                    "suggested_station_station_is_sellable = 1",
                    null,
                    "suggested_station_order ASC"
            );

            // A null cursor yields an empty list, which is cached like any other result.
            if (cursor != null) {
                return CursorQuery.of(cursor)
                        .toList(stationMapper);
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Queries the suggested travels for a search key.
     *
     * @return the sellable suggested travels sorted by their order, may be an empty list
     * but never {@code null}.
     */
    private List<TravelSuggestion> queryTravels(String key) {
        Cursor cursor = null;

        try {
            // runs the query and parse the items.
            cursor = getContext().getContentResolver().query(
                    TravelsQuery.uriFor(key),
                    TravelsQuery.projection, // projection
                    TravelsQuery.selection,
                    null,
                    "suggested_travel_order ASC"
            );

            if (cursor != null) {
                return CursorQuery.of(cursor)
                        .toList(travelMapper);
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * uses the station ids to issue a second, details-oriented query and merge
     * both lists in order to get {@link Suggestion#realtimeCarriers} and
     * {@link Suggestion#country}.
     */
    private List<Suggestion> mergeStationDetails(List<Suggestion> suggestions /* not null */) {
        Cursor cursor = null;
        List<Suggestion> merged = null;

        try {
            // copies the ids.
            List<String> stationIds = new ArrayList<>(suggestions.size());
            Context context = getContext();

            for (Suggestion station : suggestions) {
                stationIds.add(station.id);
            }

            cursor = context.getContentResolver().query(
                    SuggestionProjection.URI,
                    SuggestionProjection.COLUMNS,
                    SqlHelper.inClause("id", stationIds),
                    null,
                    null
            );

            if (cursor != null) {
                merged = CursorQuery.of(cursor).toList(SUGGESTION_MAPPER);
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        // Matches by id in a nested loop, so the cost is stations times details; stations without
        // details keep their fields unchanged.
        for (Suggestion station : suggestions) {
            if (merged != null) {
                for (Suggestion mergeSuggestion : merged) {
                    if (station.id.equals(mergeSuggestion.id)) {
                        // The suggestions are updated in place, so the same objects end up in the
                        // cache.
                        station.realtimeCarriers = mergeSuggestion.realtimeCarriers;
                        station.country = mergeSuggestion.country;
                    }
                }
            }
        }

        return suggestions;
    }

    @Override
    protected void addSearchResults(List<Suggestion> results) {
        // Text search results are only added when there is a non-empty query.
        if (!TextUtils.isEmpty(normalizedQuery)) {
            super.addSearchResults(results);
        }
    }

    @Override
    protected void addNearbyIfNeeded(List<Suggestion> results) {
        super.addNearbyIfNeeded(results);

        // Travels are added before stations, so they come first in the results.
        addTravels(results);
        addStations(results);
    }

    @Override
    public void onContentChanged() {
        // Clears the caches for every instance, not just this one.
        stationCache.evictAll();
        travelCache.evictAll();
        super.onContentChanged();
    }

    private static final class TravelSuggestion {

        public final Suggestion departure;

        public final Suggestion arrival;

        public final int order;

        private TravelSuggestion(Suggestion departure, Suggestion arrival, int order) {
            this.departure = departure;
            this.arrival = arrival;
            this.order = order;
        }
    }
}
