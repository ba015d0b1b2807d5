/*
 * Holds the results of one train search as id-keyed maps of folders, segments, trips, comfort
 * classes, stations, passengers and related parts, and answers lookups that join them. load
 * replaces every map from a SearchResponse and mergeTripDetails adds to those maps, so load must
 * come first. clear resets the maps to null, and most getters then need a new load. Folders are
 * also grouped by digest into GroupedFolders. Per route (segment digest plus travel class) it
 * remembers a chosen comfort class and caches OptionGroups per comfort class name, which getQuote
 * and getPrices build on.
 */
package com.raldatra.android.model;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import androidx.collection.ArrayMap;

import com.raldatra.android.SegmentOptionsFragment.OptionGroup;
import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.request.SeatPreferences;
import com.raldatra.android.http.model.response.SearchResponse;
import com.raldatra.android.http.model.response.TripDetailsResponse;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TripRepository {

    private final DataSetObservable observable = new DataSetObservable();

    private Map<String, Condition> conditions;
    private Map<String, CouponInfo> cuis;
    private Map<String, Station> stations;
    private Map<String, TrainSegment> journeys;
    private Map<String, Traveller> passengers;
    private Map<String, Trip> trips;
    private Map<String, Folder> itineraries;
    private Map<String, Supplement> legs;
    private ZonedInstant startDate;
    private String startPlace;
    private ZonedInstant endDate;
    private String endPlace;
    private SearchResponse.SearchCriteria meta;

    private Map<String, GroupedFolder> groups;
    /**
     * Quotes keyed by route, then by comfort class name; load keeps them and only clear empties
     * them.
     */
    private final Map<RouteKey, Map<String, OptionGroup>> quotesByRoute = new ArrayMap<>();
    /**
     * Comfort class id chosen per route, read back by resolveLeg.
     */
    private final Map<RouteKey, String> selectedLegs = new ArrayMap<>();
    private Order selection;

    /**
     * Turns a trip id into the Trip held in the trips map, or null when unknown.
     */
    private final Mapper<String, Trip> tripLookup = new Mapper<String, Trip>() {
        @Override
        public Trip apply(String param) {
            return getStation(param);
        }
    };

    /**
     * Expands a trip to its segments, skipping ids with no segment; flatMap in getJourneys and
     * getJourneyNames uses it.
     */
    private final Mapper<Trip, List<TrainSegment>> tripJourneys = new Mapper<Trip, List<TrainSegment>>() {
        @Override
        public List<TrainSegment> apply(Trip param) {
            return getJourneysByIds(param.segmentIds);
        }
    };


    private final Mapper<String, TrainSegment> journeyLookup = new Mapper<String, TrainSegment>() {
        @Override
        public TrainSegment apply(String param) {
            return getJourney(param);
        }
    };

    /**
     * Maps a trip to the Traveller named by its passengerId.
     */
    private final Mapper<Trip, Traveller> passengerLookup = new Mapper<Trip, Traveller>() {
        @Override
        public Traveller apply(Trip param) {
            return getCarrier(param.passengerId);
        }
    };

    /**
     * Needs resolveLeg to find a comfort class for the segment.
     */
    private final Mapper<TrainSegment, String> journeyNames = new Mapper<TrainSegment, String>() {
        @Override
        public String apply(TrainSegment param) {
            return resolveLeg(param).name;
        }
    };

    /**
     * Gives a segment's quote through getQuote, creating one on first use.
     */
    private final Mapper<TrainSegment, OptionGroup> journeyQuotes = new Mapper<TrainSegment, OptionGroup>() {
        @Override
        public OptionGroup apply(TrainSegment param) {
            return getQuote(param);
        }
    };

    /**
     * Adds or overwrites entries by id, skipping null items and a null list; the target map must
     * already exist.
     */
    private static <T extends BaseModel> void indexById(Map<String, T> map, List<T> items) {
        if (items == null) {
            return;
        }

        for (T item : items) {
            if (item != null) {
                map.put(item.id, item);
            }
        }
    }

    /**
     * Files the quote under the segment's route and the comfort class name, creating the inner map
     * on first use.
     */
    private void cacheQuote(TrainSegment journey, Supplement leg, OptionGroup quote) {
        RouteKey key = RouteKey.keyOf(journey);
        Map<String, OptionGroup> quotes = quotesByRoute.get(key);
        if (quotes == null) {
            quotes = new ArrayMap<>();
            quotesByRoute.put(key, quotes);
        }

        quotes.put(leg.name, quote);
    }

    /**
     * Each folder goes to the front of its digest's group, so within a group later folders come
     * first: folders A then B with digest d give trips [B, A]. Fullness is recomputed only after
     * all inserts, once per insert, so a group touched twice is computed twice, both times on its
     * final contents. Needs groups to exist, which load sets up.
     */
    private void indexGroups(List<Folder> items) {
        if (items == null) {
            return;
        }

        List<GroupedFolder> changedGroups = new ArrayList<GroupedFolder>();
        for (Folder item : items) {
            if (item == null) {
                continue;
            }
            GroupedFolder group = groups.get(item.digest);
            if (group == null) {
                group = new GroupedFolder(item.digest);
                groups.put(item.digest, group);
            }

            group.trips.add(0, item);
            changedGroups.add(group);
        }

        for (GroupedFolder group : changedGroups) {
            group.computeFullness();
        }
    }

    /**
     * A null list gives a null map, which keeps isIncomplete true; null items are dropped.
     */
    private static <T extends BaseModel> Map<String, T> toMap(List<T> list) {
        if (list == null) {
            return null;
        }

        return Stream.of(list).filter(Predicate.nonNull()).collect(BaseModel.idMapCollector());
    }

    /**
     * Prefers the first available default comfort class, then the first available one; returns
     * null if none is available.
     */
    private Supplement pickLeg(TrainSegment x) {
        List<Supplement> legs = getLegs(x);

        Supplement leg = Stream.of(legs).filter(Supplement.IS_AVAILABLE).filter(Supplement.IS_DEFAULT).findFirst();
        if (leg == null) {
            leg = Stream.of(legs).filter(Supplement.IS_AVAILABLE).findFirst();
        }
        return leg;
    }

    /**
     * True when the folder's departure and arrival dates and stations all match the values last
     * given to setSearch, each compared with equalsNullable.
     */
    public boolean matchesSearch(Folder folder) {
        return ObjectUtils.equalsNullable(folder.departureDate, startDate)
                && ObjectUtils.equalsNullable(folder.departureStationId, startPlace)
                && ObjectUtils.equalsNullable(folder.arrivalDate, endDate)
                && ObjectUtils.equalsNullable(folder.arrivalStationId, endPlace);
    }

    /**
     * True before the first load, after clear, or when the response left any of these lists null.
     */
    public boolean isIncomplete() {
        return meta == null ||
               itineraries == null ||
               legs == null ||
               conditions == null ||
               journeys == null ||
               stations == null ||
               passengers == null ||
               trips == null;
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void setSearch(ZonedInstant startDate, String startPlace, ZonedInstant endDate, String endPlace) {
        this.startDate = startDate;
        this.startPlace = startPlace;
        this.endDate = endDate;
        this.endPlace = endPlace;
    }

    public void setSelection(Order matrix) {
        selection = matrix;
    }

    /**
     * Search values, selection, chosen comfort classes and cached quotes are left as they were.
     * Groups are rebuilt from scratch so folders of an earlier search do not carry over.
     */
    public void load(SearchResponse response) {
        meta = response.search;

        itineraries = toMap(response.folders);
        legs = toMap(response.comfortClasses);
        conditions = toMap(response.conditions);
        cuis = toMap(response.cuis);
        journeys = toMap(response.segments);
        stations = toMap(response.stations);
        passengers = toMap(response.passengers);
        trips = toMap(response.trips);

        groups = new ArrayMap<>();
        indexGroups(response.folders);

        observable.notifyChanged();
    }

    /**
     * Stored by route, so every segment with the same digest and travel class shares the choice.
     */
    public void selectLeg(TrainSegment x, Supplement leg) {
        selectedLegs.put(RouteKey.keyOf(x), leg.id);
    }

    /**
     * Files the quote under whichever comfort class resolveLeg currently picks for the segment.
     */
    public void putQuote(TrainSegment x, OptionGroup quote) {
        Supplement leg = resolveLeg(x);
        cacheQuote(x, leg, quote);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Needs a prior load, since it writes into the maps load created. The folder is also put at
     * the front of its digest group.
     */
    public void mergeTripDetails(TripDetailsResponse data) {
        Folder folder = data.folder;
        itineraries.put(folder.id, folder);

        indexById(legs, data.comfortClasses);
        indexById(conditions, data.conditions);
        indexById(cuis, data.cuis);
        indexById(journeys, data.segments);
        indexById(stations, data.stations);
        indexById(passengers, data.passengers);
        indexById(trips, data.trips);

        indexGroups(Collections.singletonList(folder));

        observable.notifyChanged();
    }

    /**
     * Uses notifyInvalidated rather than notifyChanged, so observers learn the data is gone, not
     * just changed.
     */
    public void clear() {
        meta = null;
        itineraries = null;
        legs = null;
        conditions = null;
        cuis = null;
        journeys = null;
        stations = null;
        passengers = null;
        trips = null;

        startDate = null;
        startPlace = null;
        endDate = null;
        endPlace = null;

        selectedLegs.clear();
        quotesByRoute.clear();

        groups = null;

        observable.notifyInvalidated();
    }

    public Supplement getLeg(String ref) {
        return legs.get(ref);
    }

    /**
     * Comfort class ids with no entry are skipped; order follows comfortClassIds.
     */
    public List<Supplement> getLegs(TrainSegment x) {
        ArrayList<Supplement> ret = new ArrayList<>();

        for (String id : x.comfortClassIds) {
            Supplement leg = getLeg(id);
            if (leg != null) {
                ret.add(leg);
            }
        }

        return ret;
    }

    public Condition getVehicle(String ref) {
        return conditions.get(ref);
    }

    public CouponInfo getAmenity(String ref) {
        return cuis.get(ref);
    }

    public Folder getItinerary(String ref) {
        if (itineraries == null) {
            return null;
        }

        return itineraries.get(ref);
    }

    /**
     * Follows folder.tripIds to trips, then each trip's segmentIds to segments, dropping ids not
     * found. A null folder gives an empty list.
     */
    public List<TrainSegment> getJourneys(Folder folder) {
        if (folder == null) {
            return Collections.emptyList();
        }

        return Stream.of(getStations(folder.tripIds))
                .flatMap(tripJourneys)
                .filter(Predicate.<TrainSegment>nonNull())
                .collect(Collectors.toList());
    }

    /**
     * Keeps one segment per digest, so each route appears once.
     */
    public List<TrainSegment> getJourneyIds(Folder folder) {
        if (folder == null) {
            return Collections.emptyList();
        }

        return Stream.of(getJourneys(folder)).distinctBy(new Mapper<TrainSegment, String>() {
            @Override
            public String apply(TrainSegment param) {
                return param.digest;
            }
        }).collect(Collectors.toList());
    }

    public List<TrainSegment> getJourneysFor(String ref) {
        return getJourneys(getItinerary(ref));
    }

    public GroupedFolder getGroup(String id) {
        return groups.get(id);
    }

    /**
     * Copies the groups and sorts them by GroupedFolder.FOLDER_ORDER into an unmodifiable list.
     */
    public List<GroupedFolder> getGroups() {
        List<GroupedFolder> ret = new ArrayList<GroupedFolder>(groups.values());
        return Stream.of(ret).sorted(GroupedFolder.FOLDER_ORDER).collect(Collectors.<GroupedFolder>toUnmodifiableList());
    }

    /**
     * The first pass gets the quote of every segment in the folder and copies each quote's seat
     * choices under its segmentId. The second pass turns each quote into a request. If seat
     * choices remain for that segmentId, it takes and removes the first one, so two segments
     * sharing a quote get successive choices. If none remain, it builds the request without a seat
     * choice. The result is keyed by segment id.
     */
    public Map<String, SeatPreferences> getPrices(Folder folder) {
        Map<String, OptionGroup> choices = new ArrayMap<>();
        Map<String, List<OptionGroup.SeatChoice>> seatChoices = new ArrayMap<>();

        for (Trip station : getStations(folder.tripIds)) {
            for (TrainSegment journey : getJourneysByIds(station.segmentIds)) {
                OptionGroup choice = getQuote(journey);
                choices.put(journey.id, choice);
                seatChoices.put(choice.segmentId, new ArrayList<>(choice.seatChoices));
            }
        }

        Map<String, SeatPreferences> ret = new ArrayMap<>();
        List<OptionGroup.SeatChoice> list;
        OptionGroup.SeatChoice choice;
        SeatPreferences pref;

        for (Map.Entry<String, OptionGroup> optionGroup : choices.entrySet()) {
            list = seatChoices.get(optionGroup.getValue().segmentId);

            if (list == null || list.isEmpty()) {
                pref = optionGroup.getValue().toRequest();
            } else {
                // take the first choice of the list and remove it from the list
                choice = list.get(0);
                list.remove(choice);
                pref = optionGroup.getValue().toRequest(choice);
            }

            ret.put(optionGroup.getKey(), pref);
        }

        return ret;
    }

    public Order getSelection() {
        return selection;
    }

    public SearchResponse.SearchCriteria getMeta() {
        return meta;
    }

    public TrainSegment getJourney(String id) {
        return journeys.get(id);
    }

    public List<TrainSegment> getJourneysByIds(List<String> refs) {
        return Stream.of(refs).map(journeyLookup).filter(Predicate.nonNull()).collect(Collectors.toList());
    }

    public List<TrainSegment> getAllJourneys() {
        return new ArrayList<>(journeys.values());
    }

    /**
     * The remembered choice is matched by title against this segment's own comfort classes. That
     * way a choice made on one segment carries over to another segment of the same route that has
     * a class with that title. With no choice or no match, pickLeg decides.
     */
    public Supplement resolveLeg(TrainSegment x) {
        Supplement leg = legs.get(selectedLegs.get(RouteKey.keyOf(x)));
        if (leg != null) {
            for (Supplement test : getLegs(x)) {
                if (test.title.equals(leg.title)) {
                    return test;
                }
            }
        }

        return pickLeg(x);
    }

    public List<Trip> getAllStations() {
        return new ArrayList<>(trips.values());
    }

    public List<Trip> getStations(List<String> refs) {
        return Stream.of(refs).map(tripLookup).filter(Predicate.<Trip>nonNull()).collect(Collectors.<Trip>toList());
    }

    public Trip getStation(String ref) {
        return trips.get(ref);
    }

    /**
     * Maps each segment id of the itinerary to the name of its resolved comfort class.
     */
    public Map<String, String> getJourneyNames(Folder itinerary) {
        return Stream.of(getStations(itinerary.tripIds)).flatMap(tripJourneys).filter(Predicate.<TrainSegment>nonNull())
                .collect(Collectors.<String, TrainSegment, String>toMapWithValues(BaseModel.<TrainSegment>idExtractor(), journeyNames));
    }

    public Map<String, String> getJourneyNamesFor(String ref) {
        return getJourneyNames(getItinerary(ref));
    }

    /**
     * Returns the cached OptionGroup for the segment's route and resolved comfort class. On first
     * request it creates and caches an empty one built from that class, so repeated calls return
     * the same object. Needs resolveLeg to find a class.
     */
    public OptionGroup getQuote(TrainSegment x) {
        Supplement leg = resolveLeg(x);
        RouteKey key = RouteKey.keyOf(x);

        Map<String, OptionGroup> quotes = quotesByRoute.get(key);
        if (quotes == null) {
            quotes = new ArrayMap<>();
            quotesByRoute.put(key, quotes);
        }

        OptionGroup choices = quotes.get(leg.name);
        if (choices == null) {
            choices = new OptionGroup(leg);
            cacheQuote(x, leg, choices);
        }

        return choices;
    }

    public Station getFare(String ref) {
        return stations.get(ref);
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<String, Station> getFares() {
        return stations;
    }

    public List<Station> getAllFares() {
        return new ArrayList<>(stations.values());
    }

    public List<Traveller> getCarriers() {
        if (passengers == null) {
            return Collections.emptyList();
        }

        return new ArrayList<>(passengers.values());
    }

    public Traveller getCarrier(String ref) {
        return passengers.get(ref);
    }

    public Mapper<Trip, Traveller> getCarrierMapper() {
        return passengerLookup;
    }

    /**
     * Route identity for selections and quotes. Two segments are the same route when their digests
     * and travel class values from PnrTravelClass.toValue are equal. Both fields must be non-null
     * for equals and hashCode.
     */
    private static final class RouteKey {
        public static RouteKey keyOf(TrainSegment leg) {
            return new RouteKey(leg.digest, PnrTravelClass.toValue(leg.travelClass));
        }

        final String digest;
        final String travelClass;

        private RouteKey(String digest, String travelClass) {
            this.digest = digest;
            this.travelClass = travelClass;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RouteKey that = (RouteKey)o;

            return digest.equals(that.digest)
                    && travelClass.equals(that.travelClass);
        }

        @Override
        public int hashCode() {
            int result = digest.hashCode();
            // Combines both fields with the usual multiplier of 31, consistent with equals.
            result = 31 * result + travelClass.hashCode();
            return result;
        }
    }

}
