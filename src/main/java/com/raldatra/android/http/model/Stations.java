/*
 * Static helpers over train segments, travellers and name pairs. They look up the insurance
 * condition of each segment through an OrderBookingModel, either in departure order or grouped by
 * digest. They also label travellers who share a first name, and compare a departure/arrival pair
 * with a stored name pair, first exactly and then with a Levenshtein tolerance.
 */
package com.raldatra.android.http.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.LevenshteinDistance;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Stations {

    /**
     * Sorts the segments by departure date, maps each to orderBooking.getInsurance(conditionId)
     * and drops segments that have no condition.
     */
    public static Stream<Condition> toStations(List<TrainSegment> segments, final OrderBookingModel orderBooking) {
        return Stream.of(segments)
                .sorted(TrainSegment.BY_DEPARTURE_DATE)
                .map(new Mapper<TrainSegment, Condition>() {
                    @Override
                    public Condition apply(TrainSegment input) {
                        return orderBooking.getInsurance(input.conditionId);
                    }
                })
                .filter(Predicate.<Condition>nonNull());
    }

    /**
     * Joins the two strings with a single space through DelimitedStringBuilder.
     */
    public static String joinWords(String s1, String s2) {
        return DelimitedStringBuilder.of(" ")
                .append(s1)
                .append(s2)
                .toString();
    }

    /**
     * Each traveller is labelled with their first name. Within a group of two or more sharing that
     * first name, a space and the first letter of the last name are appended. For example, first
     * name "A" with last names "Bc" and "" gives "A B" and "A".
     */
    public static Map<Traveller, String> disambiguateNames(List<Traveller> travellers) {
        // Group travellers by first name
        final Map<String, List<Traveller>> groupedByFirstName =
                Stream.of(travellers).collect(Collectors.groupingBy(Traveller.FIRST_NAME_EXTRACTOR));

        // Keys are Traveller objects, so travellers that compare equal collapse into one entry.
        final Map<Traveller, String> result = new ArrayMap<>();

        // for each group: if it has more than one element, we are facing an ambiguity
        for (List<Traveller> sameFirstName : groupedByFirstName.values()) {
            boolean shouldDisambiguate = sameFirstName.size() > 1;

            // copy first names and disambiguate them if necessary
            for (Traveller t : sameFirstName) {
                String name = t.firstName;
                // A traveller whose last name is empty keeps the bare first name even inside an
                // ambiguous group.
                if (shouldDisambiguate && !TextUtils.isEmpty(t.lastName)) {
                    name = name + ' ' + t.lastName.charAt(0);
                }

                result.put(t, name);
            }
        }

        return result;
    }

    /**
     * Conditions are grouped by digest, and the result is true when there is more than one group.
     * Segments without a condition are skipped, so an empty list, or one where no segment has a
     * condition, gives false.
     */
    public static boolean hasMultipleStations(List<TrainSegment> segments, final OrderBookingModel orderBooking) {
        final Map<String, List<Condition>> groupedById =
                Stream.of(segments)
                        .map(new Mapper<TrainSegment, Condition>() {
                            @Override
                            public Condition apply(TrainSegment input) {
                                return orderBooking.getInsurance(input.conditionId);
                            }
                        })
                        .filter(Predicate.<Condition>nonNull())
                        .collect(Collectors.groupingBy(Condition.DIGEST_EXTRACTOR));

        return groupedById.size() > 1;
    }

    /**
     * The order's first and last name are passed as the stored pair.
     */
    public static boolean matchesJourney(String departureName, String arrivalName, Order order) {
        return sameLocation(departureName, arrivalName, order.firstName, order.lastName);
    }

    /**
     * The user's first and last name are passed as the stored pair.
     */
    public static boolean matchesSegment(String departureName, String arrivalName, User station) {
        return sameLocation(departureName, arrivalName, station.firstName, station.lastName);
    }

    /**
     * The exact check is case-sensitive and null-tolerant through TextUtils.equals. If it fails,
     * all four strings must be non-null, because each of them is upper-cased.
     */
    private static boolean sameLocation(String departureName, String arrivalName, String bestStationName, String segmentStationName) {
        if (TextUtils.equals(bestStationName, departureName) && TextUtils.equals(segmentStationName, arrivalName)) {
            return true;
        }

        // Compare the upper-cased concatenations, trying both orders of the stored pair.
        bestStationName = bestStationName.toUpperCase(Locale.ROOT);
        segmentStationName = segmentStationName.toUpperCase(Locale.ROOT);

        // Both orders are built so that a stored pair in swapped order can still match.
        final String currentDepartureArrival = bestStationName + segmentStationName;
        final String reverseDepartureArrival = segmentStationName + bestStationName;

        // Accept a match when the closer concatenation is fewer than 3 edits away.
        final String best = departureName.toUpperCase(Locale.ROOT) + arrivalName.toUpperCase(Locale.ROOT);
        // Example: a stored pair "AB"/"CD" gives "ABCD" and "CDAB", and input "ab"/"cx" gives
        // "ABCX". The distance to "ABCD" is 1, which is below 3, so the result is true. A distance
        // of 3 or more from both orders gives false.
        return Math.min(
                LevenshteinDistance.distance(currentDepartureArrival, best),
                LevenshteinDistance.distance(reverseDepartureArrival, best)) < 3;
    }
}
