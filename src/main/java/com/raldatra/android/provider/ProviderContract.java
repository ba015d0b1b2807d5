/*
 * Defines the content URIs of a provider, the helpers that build and parse them, and display-text
 * helpers for cards, coupons, passenger names, seats and stations. Every URI here descends from
 * authorityUri, which is built from baseSegment through the inherited ProviderUris helpers. Most
 * nested classes add one collection path and pair a forId builder with an idFromUri reader,
 * usually with a raw variant as well. Two boolean query parameters mark a URI as written by the
 * sync adapter or as needing a network fetch; the with methods add them and the matching readers
 * default to false. Seat text flows from describeSeatLines or describeSeatInline into
 * formatSeatDetails, which uses describeSeatLists and, for each car, describeSeats.
 */
package com.raldatra.android.provider;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.raldatra.android.R;
import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.content.UriParameters;
import com.raldatra.android.content.res.ResourceStrings;
import com.raldatra.android.http.model.ReservationStatus;
import com.raldatra.android.http.model.SeatType;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.lang.Strings;
import com.raldatra.android.net.UriUtils;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.TextNormalizer;
import com.raldatra.android.text.style.IconTypefaceSpan;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends ProviderUris so the nested classes can call its path helpers. Each nested class reads
 * authorityUri, so the first use of any of them also runs this class's static setup.
 */
public final class ProviderContract extends ProviderUris {

    /**
     * The base authority segment of the provider.
     */
    public static final String baseSegment = providerAuthority("base");

    /**
     * The base URI of the provider. The classes below build their URIs from it.
     */
    public static final Uri authorityUri = buildAuthorityUri(baseSegment);

    /**
     * Same object as authorityUri, exposed under a second name.
     */
    public static final Uri contentUri = authorityUri;

    /**
     * The URI parameter to add to sync adapter URIs in order to signal we are updating
     * the provider from the sync adapter.
     */
    private static final String PARAM_IS_CALLER_SYNC_ADAPTER = "is_caller_sync_adapter";

    /**
     * The URI parameter to add to data synced from the network in order to signal the missing data
     * should be fetched from the network.
     */
    private static final String PARAM_NEED_SYNC_TO_NETWORK = "need_sync_to_network";

    /**
     * Utility method used to build a query with the {@value ProviderContract#PARAM_IS_CALLER_SYNC_ADAPTER} URI parameter to
     * signal the provider that the sync adapter is the one updating the data.
     */
    public static Uri withCallerSyncAdapter(Uri uri) {
        return UriParameters.appendBooleanParam(uri, PARAM_IS_CALLER_SYNC_ADAPTER, true);
    }

    /**
     * Utility method used to build a query with the {@value ProviderContract#PARAM_NEED_SYNC_TO_NETWORK} URI parameter
     * set to true, to signal the provider to look for missing data from the network.
     */
    public static Uri withNeedSyncToNetwork(Uri uri) {
        return UriParameters.appendBooleanParam(uri, PARAM_NEED_SYNC_TO_NETWORK, true);
    }

    /**
     * Reads the flag set by withCallerSyncAdapter. A URI without the parameter counts as false, so
     * ordinary callers need no marker.
     */
    public static boolean isCallerSyncAdapter(Uri uri) {
        return UriParameters.getBooleanParam(uri, PARAM_IS_CALLER_SYNC_ADAPTER, false);
    }

    /**
     * Counterpart of withNeedSyncToNetwork, and also false when the parameter is absent.
     */
    public static boolean needsSyncToNetwork(Uri uri) {
        return UriParameters.getBooleanParam(uri, PARAM_NEED_SYNC_TO_NETWORK, false);
    }

    /**
     * Used by the two classes with numeric ids, SuggestedStations and SuggestedTravels, to read
     * back an id that ProviderUris.appendId put into the URI.
     */
    private static long parseIdFromUri(Uri uri) {
        try {
            // Position 1 follows the collection name when positions count from 0, so
            // suggested_travels/42 gives 42. Long.parseLong throws NumberFormatException on null
            // or non-numeric text, and that case returns 0, so 0 stands for a missing id as well
            // as an invalid one.
            return Long.parseLong(UriUtils.getPathSegment(uri, 1));
        } catch (NumberFormatException n) {
            return 0;
        }
    }

    public static class Addresses {

        /**
         * buildUpon copies authorityUri into a new builder, so adding the collection path leaves
         * the shared base unchanged. The other nested classes build their base URIs the same way.
         */
        public static final Uri addressesUri = authorityUri.buildUpon().appendPath("addresses").build();

        public static Uri forId(String id) {
            // Builds the item URI from the collection URI through the inherited ProviderUris
            // helper. idFromUri below reads the id back with the matching getPathSegment helper.
            return ProviderUris.appendPathSegment(addressesUri, id);
        }

        public static Uri rawUri() {
            // The raw variant is the fixed child path addresses/raw and takes no id.
            return addressesUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            // Reads the id back from a URI shaped like the one forId returns.
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class AfterSalesCharges {

        public static final Uri afterSalesChargesUri = authorityUri.buildUpon().appendPath("after_sales_charges").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(afterSalesChargesUri, id);
        }

        public static Uri rawUri() {
            return afterSalesChargesUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Cards {

        public static final Uri cardsUri = authorityUri.buildUpon().appendPath("cards").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(cardsUri, id);
        }

        public static Uri rawUri() {
            return cardsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        /**
         * Fallback order: first the localized short label for the kind, then the kind text itself,
         * then an empty string when kind is null. The result is therefore never null.
         */
        public static String shortDescription(Context context, String kind) {
            final String shortCard = ResourceStrings.getStringByName(context, resourceKey("data_card_short_", kind));
            return shortCard != null ? shortCard : kind != null ? kind : "";
        }

        /**
         * Same fallback order as shortDescription, but using the long label resources.
         */
        public static String longDescription(Context context, String kind) {
            final String longCard = ResourceStrings.getStringByName(context, resourceKey("data_card_long_", kind));
            return longCard != null ? longCard : kind != null ? kind : "";
        }

        /**
         * Retrieves a description of the expiration date of a card.
         *
         * @param context The context to get resources from.
         * @param kind    The kind of the card.
         */
        public static String expirationDescription(Context context, String kind) {
            // There is no fallback here. The lookup result is returned as it is, so callers must
            // handle the case where no string matches the kind.
            return ResourceStrings.getStringByName(context, resourceKeyWithSuffix("data_card_description_", kind, "_expirationDate"));
        }

        /**
         * Retrieves a description of the number of a card.
         *
         * @param context The context to get resources from.
         * @param kind    The kind of the card.
         */
        public static String numberDescription(Context context, String kind) {
            return ResourceStrings.getStringByName(context, resourceKeyWithSuffix("data_card_description_", kind, "_number"));
        }

        private static String resourceKey(String prefix, String kind) {
            // Builds a key with no suffix; the null suffix is passed to the builder as the
            // trailing affix.
            return resourceKeyWithSuffix(prefix, kind, null);
        }

        /**
         * Builds a resource name from a dotted kind. Each dot-separated part is turned into a key
         * part by Strings.toResourceKeyPart and appended to a builder set up with "_" as delimiter
         * and with the prefix and suffix as affixes.
         */
        private static String resourceKeyWithSuffix(String prefix, String kind, String suffix) {
            if (TextUtils.isEmpty(kind)) {
                // No kind, no resource
                return null;
            }
            // Only the first dot is checked. "x.y" passes, while "xy" (no dot) and "xy." (dot as
            // last character) return null. A kind such as ".y" passes with an empty first part,
            // because split keeps leading empty strings and drops only trailing ones.
            final int dot = kind.indexOf('.');
            if (dot >= 0 && dot != kind.length() - 1) {
                DelimitedStringBuilder stringBuilder = DelimitedStringBuilder.ofWithAffixes("_", prefix, suffix);
                final String[] segments = kind.split("\\.");
                for (String segment : segments) {
                    // The builder returned by append is kept each time, so the loop works whether
                    // append changes the builder or returns a new one.
                    stringBuilder = stringBuilder.append(Strings.toResourceKeyPart(segment));
                }
                return stringBuilder.toString();
            }
            // We need at least two segments
            return null;
        }
    }

    public static class Conditions {

        public static final Uri conditionsUri = authorityUri.buildUpon().appendPath("conditions").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(conditionsUri, id);
        }

        public static Uri rawUri() {
            return conditionsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Coupons {

        public static final Uri couponsUri = authorityUri.buildUpon().appendPath("coupons").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(couponsUri, id);
        }

        public static Uri rawUri() {
            return couponsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        public static String kindLabel(Context context, String kind) {
            // An empty kind gives a null resource name. Whenever the lookup finds no label, the
            // generic coupon label is used, so the raw kind text is never shown.
            String label = ResourceStrings.getStringByName(context,
                    TextUtils.isEmpty(kind) ? null : "data_coupon_kind_" + Strings.toResourceKey(kind));
            return label != null ? label : context.getString(R.string.data_coupon_kind_coupon);
        }
    }

    public static class Cuis {

        public static final Uri cuisUri = authorityUri.buildUpon().appendPath("cuis").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(cuisUri, id);
        }

        public static Uri rawUri() {
            return cuisUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Exchanges {

        /**
         * Exchanges defines only the collection and per-id URIs, with no raw variant.
         */
        public static final Uri exchangesUri = authorityUri.buildUpon().appendPath("exchanges").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(exchangesUri, id);
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Folders {

        public static final Uri foldersUri = authorityUri.buildUpon().appendPath("folders").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(foldersUri, id);
        }

        public static Uri rawUri() {
            return foldersUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class IdentificationDocuments {

        public static final Uri identificationDocumentsUri = authorityUri.buildUpon().appendPath("identification_documents").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(identificationDocumentsUri, id);
        }

        public static Uri rawUri() {
            return identificationDocumentsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Inquiries {

        public static final Uri inquiriesUri = authorityUri.buildUpon().appendPath("inquiries").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(inquiriesUri, id);
        }

        public static Uri rawUri() {
            return inquiriesUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Orders {

        public static final Uri ordersUri = authorityUri.buildUpon().appendPath("orders").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(ordersUri, id);
        }

        public static Uri rawUri() {
            return ordersUri.buildUpon().appendPath("raw").build();
        }

        public static Uri segmentsUri(String orderId) {
            // Nests under one order: orders/{orderId}/segments.
            return ordersUri.buildUpon().appendPath(orderId).appendPath("segments").build();
        }

        public static Uri ticketsUri() {
            // Takes no order id, so every call returns the same orders/segments/tickets URI.
            return ordersUri.buildUpon().appendPath("segments").appendPath("tickets").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

    }

    public static class Participants {

        public static final Uri participantsUri = authorityUri.buildUpon().appendPath("participants").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(participantsUri, id);
        }

        public static Uri rawUri() {
            return participantsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Passengers {

        public static final Uri passengersUri = authorityUri.buildUpon().appendPath("passengers").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(passengersUri, id);
        }

        public static Uri cardsUri(String passengerId) {
            // Per-passenger cards live at passengers/{passengerId}/cards, while rawCardsUri below
            // has no passenger id.
            return passengersUri.buildUpon().appendPath(passengerId).appendPath("cards").build();
        }

        public static Uri rawUri() {
            return passengersUri.buildUpon().appendPath("raw").build();
        }

        public static Uri rawCardsUri() {
            return passengersUri.buildUpon().appendPath("cards").appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        /**
         * Get the normalized version of a name.
         */
        public static String formatName(String str) {
            // Null and empty names are returned unchanged, so a null stays null and never reaches
            // TextNormalizer.
            if (TextUtils.isEmpty(str)) {
                return str;
            }

            return TextNormalizer.normalize(str);
        }
    }

    public static class PaymentCards {

        public static final Uri paymentCardsUri = authorityUri.buildUpon().appendPath("payment_cards").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(paymentCardsUri, id);
        }

        public static Uri rawUri() {
            return paymentCardsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Pnrs {

        public static final Uri pnrsUri = authorityUri.buildUpon().appendPath("pnrs").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(pnrsUri, id);
        }

        public static Uri rawUri() {
            return pnrsUri.buildUpon().appendPath("raw").build();
        }

        public static Uri foldersUri(String pnrId) {
            // The per-PNR child URIs share the form pnrs/{pnrId}/{child}. Uri.Builder.appendPath
            // encodes the id, so a slash inside it stays within one segment.
            return pnrsUri.buildUpon().appendPath(pnrId).appendPath("folders").build();
        }

        public static Uri segmentsUri(String pnrId) {
            return pnrsUri.buildUpon().appendPath(pnrId).appendPath("segments").build();
        }

        public static Uri tripsUri(String pnrId) {
            return pnrsUri.buildUpon().appendPath(pnrId).appendPath("trips").build();
        }

        public static Uri travelDocumentsUri(String pnrId) {
            return pnrsUri.buildUpon().appendPath(pnrId).appendPath("travel_documents").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Proofs {

        public static final Uri proofsUri = authorityUri.buildUpon().appendPath("proofs").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(proofsUri, id);
        }

        public static Uri rawUri() {
            return proofsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Segments {

        public static final Uri segmentsUri = authorityUri.buildUpon().appendPath("segments").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(segmentsUri, id);
        }

        public static Uri rawUri() {
            return segmentsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        /**
         * Picks the first rule that has its parts. For ("First", "Last", "Card") it gives "First
         * Last". For (null, "Last", "Card") it gives "Card Last". For ("First", null, "Card") it
         * gives "First". When everything is empty it gives "***".
         */
        public static String joinNames(String firstName, String lastName, String cardName) {
            final boolean emptyFirstName = TextUtils.isEmpty(firstName);
            final boolean emptyLastName = TextUtils.isEmpty(lastName);
            final boolean emptyCardName = TextUtils.isEmpty(cardName);

            if (!emptyFirstName && !emptyLastName) {
                return firstName + " " + lastName;
            }

            // A card name is used only together with a last name; on its own it is ignored.
            if (!emptyCardName && !emptyLastName) {
                return cardName + " " + lastName;
            }

            if (!emptyFirstName) {
                return firstName;
            }

            if (!emptyLastName) {
                return lastName;
            }

            // No name available at all
            return "***";
        }

        public static String joinTwoNames(String one, String two) {
            // Passing a null card name leaves only the first- and last-name rules. ("First", "")
            // gives "First", and ("", "") gives "***".
            return joinNames(one, two, null);
        }

        public static String zoneTitle(Context context, String travelZone) {
            if (TextUtils.isEmpty(travelZone)) {
                return null;
            }
            // Locale.ROOT keeps the lowercasing independent of the device language, so "ZEN"
            // matches "zen" under any locale. Unknown zones return null, the same as empty ones.
            switch (travelZone.toLowerCase(Locale.ROOT)) {
                case "zen":
                    return context.getString(R.string.ui_pnr_zones_zenTitle);
                case "zap":
                    return context.getString(R.string.ui_pnr_zones_zapTitle);
                default:
                    return null;
            }
        }

        public static boolean sameId(long id1, long id2) {
            return id1 == id2;
        }

        /**
         * Describes the seats of a car in a convenient way, ready to be appended next to an offer or a travel document.
         *
         * @param context     Context to fetch resources from.
         * @param carNumber   Car number of the seat reservations.
         * @param seatType    Type of the seats, {@link SeatType#SEAT} when {@code null}.
         * @param seatNumbers Seat numbers of the reservations.
         */
        public static String describeSeats(Context context, String carNumber, SeatType seatType, List<String> seatNumbers) {
            final Resources resources = context.getResources();
            // A null seat type is replaced before any branch runs, which is what lets
            // describeSeatGroups pass null here.
            if (seatType == null) {
                seatType = SeatType.SEAT;
            }
            // Returns an empty string, not null, when there is neither a car nor any seat.
            if (carNumber == null && StringListUtils.isEmpty(seatNumbers)) {
                return "";
            }
            if (carNumber == null) {
                // Without a car, the result is just the seat label, chosen by the seat count,
                // followed by the seats joined through StringUtils.joinList.
                return seatType.getLabel(context, seatNumbers.size()) + " " + StringUtils.joinList(context, seatNumbers);
            }
            if (seatNumbers == null) {
                // With a car but no seat list, only the singular coach label and the car number
                // are returned.
                return resources.getQuantityString(R.plurals.ui_pnr_coach, 1) + " " + carNumber;
            }
            // Null seat entries are dropped here, so they neither count toward the plural nor
            // appear in the list. For example, car "12" with seats "41", null, "43" gives the
            // coach label, " 12, ", the seat label for a count of 2, a space, and then 41 and 43
            // joined.
            final List<String> filteredSeatNumbers = Stream.of(seatNumbers)
                    .filter(Predicate.nonNull())
                    .collect(Collectors.toList());
            final StringBuilder builder = new StringBuilder();
            // The coach label always takes quantity 1, since each call describes one car.
            builder.append(resources.getQuantityString(R.plurals.ui_pnr_coach, 1));
            builder.append(' ');
            builder.append(carNumber);
            // When every seat entry was null, the output ends after the car number.
            if (!filteredSeatNumbers.isEmpty()) {
                builder.append(", ");
                builder.append(seatType.getLabel(context, filteredSeatNumbers.size()));
                builder.append(' ');
                builder.append(StringUtils.joinList(context, filteredSeatNumbers));
            }
            return builder.toString();
        }

        /**
         * Groups the chosen seats by car, describes each car with describeSeats, and joins those
         * descriptions into one text.
         */
        public static CharSequence describeSeatGroups(Context context,
                List<SegmentOptionsFragment.OptionGroup.SeatChoice> seatGroups) {
            if (seatGroups == null) {
                return null;
            }

            final List<String> seatGroupDescriptions = new ArrayList<>();
            // Keeps each car once, in the order of its first seat group
            final Map<String, List<String>> carNumberSeatNumbers = new LinkedHashMap<>();

            for (SegmentOptionsFragment.OptionGroup.SeatChoice seatGroup : seatGroups) {
                // A null car number is a valid LinkedHashMap key, so seat choices without a car
                // are grouped together and later described by seat only.
                List<String> seatNumbers = carNumberSeatNumbers.get(seatGroup.carNumber);
                if (seatNumbers == null) {
                    seatNumbers = new ArrayList<>();
                    carNumberSeatNumbers.put(seatGroup.carNumber, seatNumbers);
                }
                // Seat numbers keep their input order within each car. For example, choices (1,
                // 10), (2, 20), (1, 11) give car 1 with [10, 11], then car 2 with [20].
                seatNumbers.add(seatGroup.seatNumber);
            }

            for (Map.Entry<String, List<String>> entry : carNumberSeatNumbers.entrySet()) {
                seatGroupDescriptions.add(describeSeats(context, entry.getKey(), null, entry.getValue()));
            }

            // An empty input list gives null rather than an empty string, the same result as a
            // null list.
            if (!seatGroupDescriptions.isEmpty()) {
                return StringUtils.joinList(context, seatGroupDescriptions);
            }

            return null;
        }

        /**
         * Treats the three lists as parallel columns: entry i of each one describes a single car.
         */
        public static CharSequence describeSeatLists(Context context,
                List<String> carNumbers,
                List<SeatType> seatTypes,
                List<List<String>> seatNumbers) {

            // Car and seat lists must be non-null and of equal length, or null is returned.
            // seatTypes is read at each index with no check, so it must be non-null and at least
            // as long; a null entry in it falls back to SEAT inside describeSeats.
            if (carNumbers == null || seatNumbers == null || carNumbers.size() != seatNumbers.size()) {
                return null;
            }

            final List<String> seatGroupDescriptions = new ArrayList<>();

            for (int i = 0; i < carNumbers.size(); ++i) {
                List<String> seatGroupSeatNumbers = seatNumbers.get(i);
                // A car whose seat list is null is skipped entirely. An empty list still goes
                // through describeSeats and adds an entry.
                if (seatGroupSeatNumbers == null) {
                    continue;
                }
                seatGroupDescriptions.add(describeSeats(context,
                        carNumbers.get(i),
                        seatTypes.get(i),
                        seatGroupSeatNumbers));
            }

            if (!seatGroupDescriptions.isEmpty()) {
                return StringUtils.joinList(context, seatGroupDescriptions);
            }

            return null;
        }

        /**
         * Describes a seat in a convenient way, ready to be appended next to an offer or a travel document.
         *
         * @param context      Context to fetch resources from.
         * @param seatNumber   Seat number.
         * @param status       Type of reservation (indicates if this is an assigned seat or not).
         * @param carNumbers   Car numbers of the seat groups.
         * @param seatTypes    Seat types of the seat groups.
         * @param seatNumbers  Seat numbers of the seat groups.
         * @param separateLine When {@code true}, the description may use a new line to separate the seat details
         *                     from other content.
         * @param inline       When {@code true}, a reserved seat number is not added after the seat groups.
         */
        static String formatSeatDetails(
                Context context,
                String seatNumber,
                ReservationStatus status,
                List<String> carNumbers,
                List<SeatType> seatTypes,
                List<List<String>> seatNumbers,
                boolean separateLine,
                boolean inline) {

            // Without a status, only the seat number or the no-assigned-seat text is possible, and
            // the car lists are ignored.
            if (status == null) {
                // No reservation status
                if (!TextUtils.isEmpty(seatNumber)) {
                    return seatNumber;
                } else {
                    return context.getString(R.string.ui_pnr_noAssignedSeatNumber);
                }
            }

            // Statuses not listed below fall through the switch to the seat-number fallback at the
            // end.
            switch (status) {
                case AFTER_PAYMENT:
                    // These two statuses use the seat number when it is known, and otherwise a
                    // message saying when seats become available.
                    return !TextUtils.isEmpty(seatNumber) ? seatNumber : context.getString(R.string.ui_pnr_seatsAvailableAfterPayment);

                case ON_TICKET:
                    return !TextUtils.isEmpty(seatNumber) ? seatNumber : context.getString(R.string.ui_pnr_seatsAvailableOnTicket);

                // These three statuses start from the per-car description and then decide what to
                // add after it.
                case BANQUETTE:
                case OVERBOOKED:
                case RESERVED:
                    final StringBuilder stringBuilder = new StringBuilder();
                    final CharSequence carDescription = describeSeatLists(context, carNumbers, seatTypes, seatNumbers);

                    if (!TextUtils.isEmpty(carDescription)) {
                        stringBuilder.append(carDescription);
                    }

                    // A seat number is appended only after a non-empty car description. With no
                    // car text nothing is added, the builder stays empty, and the fallback below
                    // returns the bare seat number.
                    if (!TextUtils.isEmpty(seatNumber)) {
                        if (!TextUtils.isEmpty(stringBuilder)) {
                            // Overbooked and banquette seats always add ", seat". A reserved seat
                            // adds it only when not inline, either on its own secondary line or in
                            // parentheses. For example, RESERVED with seat "45", one car "7" with
                            // seats ["45"] and separateLine false gives the coach label, " 7, ",
                            // the seat label, then " 45 (45)".
                            if (ReservationStatus.OVERBOOKED == status || ReservationStatus.BANQUETTE == status) {
                                stringBuilder.append(", ").append(seatNumber);
                            } else if (!inline) {
                                if (separateLine) {
                                    stringBuilder.append('\n').append(Strings.formatSecondaryLine(seatNumber));
                                } else {
                                    stringBuilder.append(" (").append(seatNumber).append(')');
                                }
                            }
                        }
                    } else if (ReservationStatus.BANQUETTE == status) {
                        // With no seat number, banquette seats add the banquette string after the
                        // car text, on a secondary line or after a comma, but only when car text
                        // exists.
                        if (!TextUtils.isEmpty(stringBuilder)) {
                            if (separateLine) {
                                stringBuilder.append('\n').append(Strings.formatSecondaryLine(context.getString(R.string.ui_pnr_banquette)));
                            } else {
                                stringBuilder.append(", ").append(context.getString(R.string.ui_pnr_banquette));
                            }
                        }
                    } else if (ReservationStatus.OVERBOOKED == status) {
                        // Same layout as banquette, using the overbooking string. A reserved
                        // status with no seat number adds nothing.
                        if (!TextUtils.isEmpty(stringBuilder)) {
                            if (separateLine) {
                                stringBuilder.append('\n').append(Strings.formatSecondaryLine(context.getString(R.string.ui_pnr_overbooking)));
                            } else {
                                stringBuilder.append(", ").append(context.getString(R.string.ui_pnr_overbooking));
                            }
                        }
                    }

                    // An empty builder means no car text was produced, and break leads to the same
                    // fallback as a missing status.
                    if (!TextUtils.isEmpty(stringBuilder)) {
                        return stringBuilder.toString();
                    }
                    break;
            }

            if (!TextUtils.isEmpty(seatNumber)) {
                return seatNumber;
            } else {
                return context.getString(R.string.ui_pnr_noAssignedSeatNumber);
            }
        }

        public static String describeSeatLines(Context context, String seatNumber, ReservationStatus status,
                List<String> carNumbers, List<SeatType> seatTypes, List<List<String>> seatNumbers, boolean separateLine) {
            // Line layout: inline is false, so a reserved seat number is shown after the car text,
            // and separateLine chooses between a new line and parentheses.
            return formatSeatDetails(context, seatNumber, status, carNumbers, seatTypes, seatNumbers, separateLine, false);
        }

        public static String describeSeatInline(Context context, String seatNumber, ReservationStatus status,
                List<String> carNumbers, List<SeatType> seatTypes, List<List<String>> seatNumbers) {
            // Single-line layout: separateLine is false and inline is true. For RESERVED the seat
            // number is dropped whenever car text exists, while banquette and overbooked keep
            // their comma forms.
            return formatSeatDetails(context, seatNumber, status, carNumbers, seatTypes, seatNumbers, false, true);
        }
    }

    public static class Stations {

        /**
         * One span instance is set on every builder that highlightPrefix returns, covering the
         * part of the name after the parent name.
         */
        private static ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xFF8C9DA1);

        public static final Uri stationsUri = authorityUri.buildUpon().appendPath("stations").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(stationsUri, id);
        }

        public static Uri rawUri() {
            return stationsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        /**
         * Get the highlighted representation of the given station, within its parent.
         *
         * @param spannableBuilder String builder to use to build the result.
         * @param stationBuilder   Station to highlight within its parent, as an object.
         * @return assembled and highlighted station, or {@code null} if no station is given.
         */
        public static CharSequence highlightFromStation(SpannableStringBuilder spannableBuilder,
                Station stationBuilder) {
            if (stationBuilder != null) {
                // A station with no parent name gets its plain name back, because highlightPrefix
                // returns the name unchanged in that case.
                return highlightPrefix(spannableBuilder, stationBuilder.name, stationBuilder.parentName);
            }

            return null;
        }

        /**
         * Get the highlighted representation of the given station, within its parent.
         *
         * @param spannableBuilder String builder to use to build the result.
         * @param cityName         Name of the station to highlight within its parent.
         * @param parentCityName   Name of the parent station.
         * @return assembled and highlighted station, or just the station name if it doesn't start with the parent name.
         */
        public static CharSequence highlightPrefix(
                SpannableStringBuilder spannableBuilder,
                String cityName,
                String parentCityName) {

            // When either name is null, or the name does not start with the parent name, the plain
            // name is returned and no builder is touched.
            if (cityName == null || parentCityName == null || !cityName.startsWith(parentCityName)) {
                return cityName;
            }

            // A builder supplied by the caller is reused and cleared first. The returned
            // CharSequence is that same object, so it changes if the caller uses the builder
            // again.
            final SpannableStringBuilder builder =
                    spannableBuilder != null ? spannableBuilder : new SpannableStringBuilder();
            builder.clear();
            builder.append(cityName);
            int index = parentCityName.length();
            // A dash right after the parent name becomes a space. Since one character replaces one
            // character, cityName.length() still marks the end. For example, "Paris-Nord" inside
            // "Paris" gives index 5, the dash becomes a space, and the span covers " Nord" from 5
            // to 10.
            if (builder.length() > index && builder.charAt(index) == '-') {
                builder.replace(index, index + 1, " ");
            }
            // If both names are equal, the index equals the length and the span has zero length,
            // so nothing appears highlighted.
            builder.setSpan(highlightSpan, index, cityName.length(), 0);
            return builder;
        }

        /**
         * Get the formatted representation of a route between two stations or cities.
         *
         * @param departureName Name of the station or city to be departure of this route.
         * @param arrivalName   Name of the station or city to be arrival of this route.
         * @param oneWay        Whether the represented route is one way or return.
         */
        public static CharSequence formatRoute(Context context, String departureName, String arrivalName, boolean oneWay) {
            // Only the arrow character sits inside the IconTypefaceSpan, so both names keep the
            // normal typeface. A one-way route gets the rightwards arrow and a return route the
            // left-right arrow.
            return new SpannedBuilder()
                    .append(departureName)
                    .openSpan(new IconTypefaceSpan(context))
                    .appendChar(oneWay ? IconTypefaceSpan.IconCode.RIGHTWARDS_ARROW.codePoint
                            : IconTypefaceSpan.IconCode.LEFT_RIGHT_ARROW.codePoint)
                    .closeSpan()
                    .append(arrivalName)
                    .build();
        }
    }

    public static class SuggestedStations {

        public static final Uri suggestedStationsUri = authorityUri.buildUpon().appendPath("suggested_stations").build();

        public static Uri forId(long id) {
            // Unlike most classes here, ids are numeric: forId appends a long through
            // ProviderUris.appendId, and idFromUri parses it back, giving 0 when it cannot.
            return ProviderUris.appendId(suggestedStationsUri, id);
        }

        public static Uri rawUri() {
            return suggestedStationsUri.buildUpon().appendPath("raw").build();
        }

        public static long idFromUri(Uri uri) {
            return parseIdFromUri(uri);
        }
    }

    public static class SuggestedTravels {

        public static final Uri suggestedTravelsUri = authorityUri.buildUpon().appendPath("suggested_travels").build();

        public static Uri forId(long id) {
            return ProviderUris.appendId(suggestedTravelsUri, id);
        }

        public static Uri rawUri() {
            return suggestedTravelsUri.buildUpon().appendPath("raw").build();
        }

        public static long idFromUri(Uri uri) {
            // Same numeric scheme as SuggestedStations, so a URI whose id segment is not a number
            // yields 0.
            return parseIdFromUri(uri);
        }
    }

    public static class Supervisors {

        public static final Uri supervisorsUri = authorityUri.buildUpon().appendPath("supervisors").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(supervisorsUri, id);
        }

        public static Uri rawUri() {
            return supervisorsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class TravelDocuments {

        public static final Uri travelDocumentsUri = authorityUri.buildUpon().appendPath("travel_documents").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(travelDocumentsUri, id);
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class TravelDocumentsSegments {

        public static final Uri travelDocumentsSegmentsUri = authorityUri.buildUpon().appendPath("travel_documents_segments").build();

        public static Uri rawUri() {
            return travelDocumentsSegmentsUri.buildUpon().appendPath("raw").build();
        }

        public static Uri forIds(String travelDocumentId, String segmentId) {
            // Identifies a link by two ids and builds
            // travel_documents_segments/{travelDocumentId}/{segmentId}.
            return travelDocumentsSegmentsUri.buildUpon().appendPath(travelDocumentId).appendPath(segmentId).build();
        }

        public static String idFromUri(Uri uri) {
            // Reads an id with the same ProviderUris helper as the single-id classes;
            // segmentIdFromUri below reads the second id.
            return ProviderUris.getPathSegment(uri);
        }

        public static String segmentIdFromUri(Uri uri) {
            // Position 2 holds the segment id in the forIds layout when positions count from 0 at
            // the collection name.
            return UriUtils.getPathSegment(uri, 2);
        }
    }

    public static class Trips {

        public static final Uri tripsUri = authorityUri.buildUpon().appendPath("trips").build();

        public static Uri inquiryForId(String id) {
            // Inquiry trips sit one level deeper, at trips/inquiries/{id}, so their id is at
            // position 2 and idSegmentFromUri reads it back.
            return ProviderUris.appendPathSegment(tripsUri.buildUpon().appendPath("inquiries").build(), id);
        }

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(tripsUri, id);
        }

        public static Uri rawUri() {
            return tripsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        public static String idSegmentFromUri(Uri uri) {
            return UriUtils.getPathSegment(uri, 2);
        }
    }

    public static class Travellers {

        public static final Uri travellersUri = authorityUri.buildUpon().appendPath("travellers").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(travellersUri, id);
        }

        public static Uri rawUri() {
            return travellersUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class Users {

        public static final Uri usersUri = authorityUri.buildUpon().appendPath("users").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(usersUri, id);
        }

        public static Uri afterSalesChargesUri(String userId) {
            // Each per-user URI starts with users/{userId}. The deeper paths, such as
            // folders/alarmable or segments/inquiries/waiting, are fixed literals.
            return usersUri.buildUpon().appendPath(userId).appendPath("after_sales_charges").build();
        }

        public static Uri alarmableFoldersUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("folders").appendPath("alarmable").build();
        }

        public static Uri alarmableSegmentsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("segments").appendPath("alarmable").build();
        }

        public static Uri couponsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("coupons").build();
        }

        public static Uri waitingInquiryFoldersUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("folders").appendPath("inquiries")
                    .appendPath("waiting").build();
        }

        public static Uri identificationDocumentsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("identification_documents").build();
        }

        public static Uri passengersUri(String userId) {
            return passengersUriFiltered(userId, false);
        }

        public static Uri passengersUriFiltered(String userId, boolean onlyWithCards) {
            // onlyWithCards adds a with_cards child, so passengersUri(id) returns the same path as
            // passengersUriFiltered(id, false).
            final Uri.Builder builder = usersUri.buildUpon().appendPath(userId).appendPath("passengers");
            if (onlyWithCards) {
                builder.appendPath("with_cards");
            }
            return builder.build();
        }

        public static Uri passengersWithIdentificationDocumentsUri(String userId) {
            // A separate child path, with_identification_documents, rather than a flag of
            // passengersUriFiltered.
            return usersUri.buildUpon().appendPath(userId).appendPath("passengers").appendPath("with_identification_documents").build();
        }

        public static Uri paymentCardsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("payment_cards").build();
        }

        public static Uri rawUri() {
            return usersUri.buildUpon().appendPath("raw").build();
        }

        public static Uri waitingInquirySegmentsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("segments").appendPath("inquiries")
                    .appendPath("waiting").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }

        public static Uri segmentOptionsUri(String userId) {
            // Segment options, segment tickets and the waiting segment inquiries all sit below
            // users/{userId}/segments.
            return usersUri.buildUpon().appendPath(userId).appendPath("segments").appendPath("options").build();
        }

        public static Uri segmentTicketsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("segments").appendPath("tickets")
                    .build();
        }

        public static Uri userOwnedSegmentTicketsUri(String userId) {
            // Adds user_owned below the path that segmentTicketsUri builds.
            return usersUri.buildUpon().appendPath(userId).appendPath("segments").appendPath("tickets")
                    .appendPath("user_owned").build();
        }

        public static Uri suggestedStationsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("suggested_stations").build();
        }

        public static Uri suggestedTravelsUri(String userId) {
            return usersUri.buildUpon().appendPath(userId).appendPath("suggested_travels").build();
        }
    }

    public static class Organizations {

        public static final Uri organizationsUri = authorityUri.buildUpon().appendPath("organizations").build();

        public static Uri forId(String id) {
            return ProviderUris.appendPathSegment(organizationsUri, id);
        }

        public static Uri rawUri() {
            return organizationsUri.buildUpon().appendPath("raw").build();
        }

        public static String idFromUri(Uri uri) {
            return ProviderUris.getPathSegment(uri);
        }
    }

    public static class SegmentsRealTime {

        /**
         * Only the collection URI is defined here, with no per-id or raw helpers.
         */
        public static final Uri segmentsRealTimeUri = authorityUri.buildUpon().appendPath("segments_real_time").build();
    }
}
