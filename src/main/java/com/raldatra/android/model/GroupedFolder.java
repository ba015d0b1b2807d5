/*
 * Groups the search-result folders that share a digest into one journey and works out what the
 * results list shows for it. Folders are added to trips first. computeFullness then marks which
 * classes still sell, and load picks the cheapest sellable offer per class at a flexibility, the
 * representative offer and, through the repository, its segments. The pricing texts, sorting,
 * carrier list and realtime checks read the fields load sets, so before load they see no chosen
 * offers and no segments.
 */
package com.raldatra.android.model;

import android.content.Context;

import androidx.core.util.Pair;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.ServiceRealTime;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * One journey of the search results: the folders (offers, one per class and fare) of a search
 * that share a digest, that is the same trains at the same times. After {@link #load} it knows the
 * cheapest economy and first class offers at the chosen flexibility, the offer that stands for the
 * journey and the journey's segments.
 */
public final class GroupedFolder {

    /** Journeys by departure, then arrival; journeys without an offer go last. */
    public static final Comparator<GroupedFolder> FOLDER_ORDER = new Comparator<GroupedFolder>() {
        // Compares each journey's representative offer, or its first folder before load; a journey
        // with neither sorts after any that has one, and two such journeys order by digest.
        // Example: with equal departures, arrivals of 12:00 and 11:30 put the 11:30 journey first.
        @Override
        public int compare(GroupedFolder lhs, GroupedFolder rhs) {
            Folder left = lhs.firstTrip();
            Folder right = rhs.firstTrip();
            if (left == null || right == null) {
                return left == right ? lhs.digest.compareTo(rhs.digest) : (left == null ? 1 : -1);
            }
            int order = compareDates(left.departureDate, right.departureDate);
            if (order == 0) {
                order = compareDates(left.arrivalDate, right.arrivalDate);
            }
            // The digest tie-break gives a fixed order when both times are equal.
            return order != 0 ? order : lhs.digest.compareTo(rhs.digest);
        }
    };

    /**
     * Shared by all folders of the journey; also the last tie-break in FOLDER_ORDER.
     */
    public final String digest;
    /** The folders of the journey, the latest indexed first. */
    public final List<Folder> trips = new ArrayList<>();

    public Folder economyTrip;
    public Folder firstClassTrip;
    /** The offer shown for the journey: the economy one when there is one, else the first class one. */
    public Folder representativeTrip;
    /**
     * Empty until load runs; the realtime checks and getInquiries iterate it.
     */
    public List<TrainSegment> segments = Collections.emptyList();

    /** True when no economy (first class) offer can be sold. */
    public boolean economyFull = true;
    public boolean firstFull = true;
    /** True when some class can be sold. */
    public boolean available;

    /**
     * Set by load: true when at least one folder met the requested flexibility.
     */
    private boolean flexible;
    /**
     * Only stored and returned; no code in this class reads it.
     */
    private long timestamp;

    GroupedFolder(String digest) {
        this.digest = digest;
    }

    private static int compareDates(ZonedInstant a, ZonedInstant b) {
        if (a == null || b == null) {
            // A null date sorts after a non-null one, and two nulls are equal.
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        return a.compareTo(b);
    }

    private Folder firstTrip() {
        if (representativeTrip != null) {
            return representativeTrip;
        }
        return trips.isEmpty() ? null : trips.get(0);
    }

    private static boolean isSellable(Folder folder) {
        // A folder counts unless sellable is explicitly FALSE, so a null flag still sells, but it
        // must carry a price.
        return !Boolean.FALSE.equals(folder.sellable) && folder.cents != null;
    }

    /** Works out which classes still have an offer for sale. */
    void computeFullness() {
        economyFull = true;
        firstFull = true;
        for (Folder trip : trips) {
            if (isSellable(trip)) {
                // Folders of any other class are ignored, so they never make the journey
                // available.
                if (trip.travelClass == PnrTravelClass.ECONOMY_CLASS) {
                    economyFull = false;
                } else if (trip.travelClass == PnrTravelClass.FIRST_CLASS) {
                    firstFull = false;
                }
            }
        }
        available = !economyFull || !firstFull;
    }

    /**
     * Picks the cheapest offer of each class among those at least as flexible as asked (a null
     * level takes all); when none is, among all offers, and the journey does not count as flexible.
     */
    public void load(TripRepository repository, FlexibilityLevel flexibility) {
        List<Folder> matching = new ArrayList<>();
        for (Folder trip : trips) {
            // A folder without a flexibility never matches a non-null level, while a null level
            // matches every folder, so flexible is then true whenever trips is non-empty.
            if (flexibility == null || (trip.flexibility != null && trip.isFlexibilityAtLeast(flexibility))) {
                matching.add(trip);
            }
        }
        flexible = !matching.isEmpty();
        // With no folder at the requested level, every folder is a candidate and flexible stays
        // false.
        List<Folder> candidates = flexible ? matching : trips;
        economyTrip = cheapest(candidates, PnrTravelClass.ECONOMY_CLASS);
        firstClassTrip = cheapest(candidates, PnrTravelClass.FIRST_CLASS);
        // Example: sellable economy at 4500 and first at 6000 pick the economy folder; with no
        // sellable economy the first class one is picked.
        representativeTrip = economyTrip != null ? economyTrip : firstClassTrip;
        if (representativeTrip == null && !candidates.isEmpty()) {
            // When neither class has a sellable folder, the first candidate stands in, so sorting
            // and segments still have an offer.
            representativeTrip = candidates.get(0);
        }
        // Segments come from the repository for that one offer; with no trips at all they stay
        // empty.
        segments = representativeTrip != null ? repository.getJourneys(representativeTrip) : Collections.<TrainSegment>emptyList();
    }

    private static Folder cheapest(List<Folder> folders, PnrTravelClass travelClass) {
        Folder best = null;
        for (Folder folder : folders) {
            // Strict less-than keeps the earliest folder in trips order when prices tie;
            // isSellable runs before the comparison, so cents is never null there.
            if (folder.travelClass == travelClass && isSellable(folder) && (best == null || folder.cents < best.cents)) {
                best = folder;
            }
        }
        return best;
    }

    /** True when the journey has offers at the flexibility it was loaded with. */
    public boolean isFlexible() {
        return flexible;
    }

    /** The lowest price of the class, in cents; {@link Integer#MAX_VALUE} when the class has no offer for sale. */
    public int getMinPriceCents(PnrTravelClass travelClass) {
        Folder trip = travelClass == PnrTravelClass.FIRST_CLASS ? firstClassTrip : economyTrip;
        // The MAX_VALUE result makes a class without an offer lose any Math.min against a real
        // price.
        return trip != null ? trip.cents : Integer.MAX_VALUE;
    }

    /** The string resource telling why the class can't be booked: sold out, or not offered. */
    public int getUnavailableReason(PnrTravelClass travelClass, boolean shortForm) {
        boolean full = false;
        // A class counts as full when any folder of it exists, sellable or not; with none it is
        // reported as not offered.
        for (Folder trip : trips) {
            if (trip.travelClass == travelClass) {
                full = true;
                break;
            }
        }
        if (full) {
            return shortForm ? R.string.data_search_results_classFullShort : R.string.data_search_results_classFull;
        }
        return shortForm ? R.string.data_search_results_classUnavailableShort : R.string.data_search_results_classUnavailable;
    }

    /** What stands in place of the prices when the journey has no offer at the chosen flexibility. */
    public String getDescription(Context context, boolean shortForm) {
        // The text does not depend on the journey; only the chosen form changes it.
        return context.getString(shortForm ? R.string.data_search_results_otherFlexibilityShort : R.string.data_search_results_otherFlexibility);
    }

    /** How much more the class costs than the journey's cheapest class ("+€5.00"); null when it costs the least or has no offer. */
    public CharSequence getPriceDifferenceText(Context context, PnrTravelClass travelClass) {
        int price = getMinPriceCents(travelClass);
        // Example: economy at 3000 and first at 3500 cents give 500 cents for first class and null
        // for economy; with no economy offer the first class price is itself the minimum, so it
        // also gives null.
        int cheapest = Math.min(getMinPriceCents(PnrTravelClass.ECONOMY_CLASS), getMinPriceCents(PnrTravelClass.FIRST_CLASS));
        // The difference is formatted in the representative offer's currency; without one there is
        // no text.
        if (price == Integer.MAX_VALUE || price <= cheapest || representativeTrip == null || representativeTrip.currency == null) {
            return null;
        }
        return context.getString(R.string.data_search_results_priceDifference,
                CurrencyFormatter.formatCurrency(context, price - cheapest, representativeTrip.currency));
    }

    public List<TrainSegment> getSegments() {
        return segments;
    }

    /** The carriers that run the journey's segments. */
    public Collection<Carrier> getInquiries() {
        // The LinkedHashSet drops repeated carriers according to Carrier's equals and keeps
        // segment order.
        Collection<Carrier> carriers = new LinkedHashSet<>();
        for (TrainSegment segment : segments) {
            if (segment.carrier != null) {
                carriers.add(segment.carrier);
            }
        }
        return carriers;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private static ServiceRealTime realTimeOf(RealTimeWindow window, TrainSegment segment) {
        // Realtime data is keyed by the pair of train number and departure date; without either,
        // or without a window, there is none.
        if (window == null || segment.trainNumber == null || segment.departureDate == null) {
            return null;
        }
        return window.journeyRealTimes.get(new Pair<>(segment.trainNumber, segment.departureDate));
    }

    private static StopEvent stopOf(ServiceRealTime realTime, String stationId) {
        if (realTime == null || realTime.stopDisruptions == null || stationId == null) {
            return null;
        }
        // Returns the first stop whose stationCode equals the given station id.
        for (StopEvent stop : realTime.stopDisruptions) {
            if (stationId.equals(stop.stationCode)) {
                return stop;
            }
        }
        return null;
    }

    /** True when the realtime data cancels the segment at its departure or its arrival. */
    private static boolean isCancelled(RealTimeWindow window, TrainSegment segment) {
        ServiceRealTime realTime = realTimeOf(window, segment);
        StopEvent departure = stopOf(realTime, segment.departureStationId);
        StopEvent arrival = stopOf(realTime, segment.arrivalStationId);
        // Only a cancelled flag at the segment's own departure or arrival station counts; a
        // missing stop entry counts as running.
        return (departure != null && departure.cancelled) || (arrival != null && arrival.cancelled);
    }

    /** True when the realtime data cancels every segment of the journey. */
    public boolean allSegmentsRealtime(RealTimeWindow window) {
        // Without this check an empty journey would pass the loop and return true.
        if (segments.isEmpty()) {
            return false;
        }
        for (TrainSegment segment : segments) {
            if (!isCancelled(window, segment)) {
                return false;
            }
        }
        return true;
    }

    /** True when the realtime data cancels some segments of the journey but not all. */
    public boolean someSegmentsRealtime(RealTimeWindow window) {
        int cancelled = 0;
        for (TrainSegment segment : segments) {
            if (isCancelled(window, segment)) {
                cancelled++;
            }
        }
        // Example: 3 segments with 1 cancelled give true; 0 or 3 cancelled give false, as does an
        // empty list.
        return cancelled > 0 && cancelled < segments.size();
    }

    /** True when a delayed arrival reaches a connection after the next train has left. */
    public boolean hasTightConnection(RealTimeWindow window) {
        for (int i = 0; i + 1 < segments.size(); i++) {
            TrainSegment segment = segments.get(i);
            TrainSegment next = segments.get(i + 1);
            StopEvent arrival = stopOf(realTimeOf(window, segment), segment.arrivalStationId);
            // Uses the realtime arrival at the change station when known, else the scheduled one;
            // the next train's departure is chosen the same way.
            ZonedInstant arrivalTime = arrival != null && arrival.arrival != null && arrival.arrival.time != null
                    ? arrival.arrival.time : segment.arrivalDate;
            StopEvent departure = stopOf(realTimeOf(window, next), next.departureStationId);
            ZonedInstant departureTime = departure != null && departure.departure != null && departure.departure.time != null
                    ? departure.departure.time : next.departureDate;
            // Only a strictly later arrival counts, so arriving exactly at departure time is not
            // flagged, and a missing time skips the pair. Example: arrival 10:07 against departure
            // 10:05 returns true.
            if (arrivalTime != null && departureTime != null && arrivalTime.isAfter(departureTime)) {
                return true;
            }
        }
        return false;
    }
}
