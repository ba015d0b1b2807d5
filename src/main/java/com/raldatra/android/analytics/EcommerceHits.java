/*
 * Turns booking and search data into Google Analytics ecommerce `Product` entries, screen-view
 * hits and custom dimension/metric maps. It works from two inputs. The first is
 * `OrderTrackingData`, whose grouped folders and `TripRepository` yield unpriced route products
 * for search and checkout. The second is a `BookingBaseResponse`, whose folders, stations, trips
 * and segments yield priced products for the add-to-cart hit. In both cases segment lists set each
 * product's category and the train/coach flags that `getTransportLabel` turns into an
 * `EventCategory` label. No state is kept: every method is static and writes only into the
 * builders or maps it is given.
 */
package com.raldatra.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.util.CollectionUtils;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EcommerceHits {
    /**
     * Builds the product ID shared by every product built here, joining the departure and arrival
     * station names with the "|" delimiter.
     */
    public static String joinRoute(String departureName, String arrivalName) {
        return DelimitedStringBuilder.of("|")
                .append(departureName)
                .append(arrivalName)
                .toString();
    }

    /**
     * Fills the caller's maps instead of a builder, so the same order values can be sent with a
     * plain event. It sets flexibility, flex type, domain and group-count dimensions, and adds
     * coach data only when some coach segment exists.
     */
    public static void fillOrderParams(HashMap<Integer, String> dimensions, HashMap<Integer, Integer> metrics, OrderTrackingData orderKey) {
        // Keys are custom dimension and metric indices.
        dimensions.put(29, buildFlexibilityLabel(orderKey));
        dimensions.put(24, getFlexTypeLabel());
        dimensions.put(23, getDomainName(orderKey.order));
        dimensions.put(21, String.valueOf(orderKey.items.size()));
        int coachesCount = countCoachTickets(orderKey.items);
        // Metric 2 acts as a flag and is 1 whenever the order has any coach segment. Metric 1 and
        // dimension 25 carry the actual count. With no coach segments none of the three is
        // written.
        if (coachesCount > 0) {
            dimensions.put(25, String.valueOf(coachesCount));
            metrics.put(1, coachesCount);
            metrics.put(2, 1);
        }
    }

    public static HitBuilders.ScreenViewBuilder addCartDetails(HitBuilders.ScreenViewBuilder trackingEvent, @NonNull BookResponse bookResponse, Context context, @NonNull CurrencyStore currencyInteractor) {
        return fillTransactionHit(trackingEvent, bookResponse, context, currencyInteractor);
    }

    /**
     * Adds one product per grouped folder, both as a product and as an impression on `screenName`,
     * then sets the order-level dimensions and metrics on the same builder. Station names come
     * from `orderKey.order.getFare`, so every folder's station IDs must resolve there.
     */
    public static HitBuilders.ScreenViewBuilder buildCheckoutHit(String screenName, HitBuilders.ScreenViewBuilder checkoutHit, @NonNull OrderTrackingData orderKey) {
        int position = 0;
        // The group count, sent both as dimension 21 and as metric 3.
        int submit = orderKey.items.size();
        for (GroupedFolder groupForItem : orderKey.items) {
            final Folder representativeTrip = groupForItem.representativeTrip;
            final Station departureStation = orderKey.order.getFare(representativeTrip.departureStationId);
            final Station arrivalStation = orderKey.order.getFare(representativeTrip.arrivalStationId);

            // The pre-increment makes positions 1-based: three groups get positions 1, 2 and 3.
            final Product tracking = new Product()
                    .setId(joinRoute(departureStation.name, arrivalStation.name))
                    .setName(buildRouteName(orderKey.order, representativeTrip))
                    .setVariant(buildTravelerLabel(groupForItem))
                    .setPosition(++position);

            // The category is left unset for a group with no segments rather than set to an empty
            // string.
            if (!CollectionUtils.isEmpty(groupForItem.segments)) {
                tracking.setCategory(joinTicketTypes(groupForItem.segments));
            }

            checkoutHit.addProduct(tracking);
            checkoutHit.addImpression(tracking, screenName);
        }

        // Keys are custom dimension and metric indices.
        checkoutHit.setCustomDimension(21, String.valueOf(submit));
        checkoutHit.setCustomDimension(23, getDomainName(orderKey.order));
        checkoutHit.setCustomDimension(29, buildFlexibilityLabel(orderKey));
        checkoutHit.setCustomDimension(24, getFlexTypeLabel());
        // Dimension 34 (train, coach or both) is set on checkout hits only; `fillOrderParams` does
        // not set it.
        checkoutHit.setCustomDimension(34, getServiceType(orderKey.items));
        checkoutHit.setCustomMetric(3, submit);

        int coachCount = countCoachTickets(orderKey.items);
        if (coachCount > 0) {
            checkoutHit.setCustomDimension(25, String.valueOf(coachCount));
            checkoutHit.setCustomMetric(1, coachCount);
            checkoutHit.setCustomMetric(2, 1.0F);
        }

        return checkoutHit;
    }

    /**
     * Builds a single product matching the ones `buildCheckoutHit` creates. It takes a zero-based
     * `position` and adds one, so position 0 is reported as 1.
     */
    public static Product buildItemHit(OrderTrackingData orderKey, GroupedFolder groupForItem, int position) {
        Folder representativeTrip = groupForItem.representativeTrip;
        Station departureStation = orderKey.order.getFare(representativeTrip.departureStationId);
        Station arrivalStation = orderKey.order.getFare(representativeTrip.arrivalStationId);
        final Product tracking = new Product()
                .setId(joinRoute(departureStation.name, arrivalStation.name))
                .setName(buildRouteName(orderKey.order, representativeTrip))
                .setVariant(buildTravelerLabel(groupForItem))
                .setPosition(position + 1);

        if (!CollectionUtils.isEmpty(groupForItem.segments)) {
            tracking.setCategory(joinTicketTypes(groupForItem.segments));
        }
        return tracking;
    }

    /**
     * Comma-joins `name()` of each non-null `Carrier` in the group. The empty value set on the
     * builder makes the result "" when there are no carriers.
     */
    private static String buildTravelerLabel(GroupedFolder groupedFolder) {
        Collection<Carrier> inquiries = groupedFolder.getInquiries();
        DelimitedStringBuilder inquiryLabelBuilder = DelimitedStringBuilder.of(",").setEmptyValue("");
        for (Carrier inquiry : inquiries) {
            if (null == inquiry) {
                continue;
            }
            inquiryLabelBuilder = inquiryLabelBuilder.append(inquiry.name());
        }
        return inquiryLabelBuilder.toString();
    }

    /**
     * A fixed label that does not depend on the order; it is sent as dimension 24.
     */
    private static String getFlexTypeLabel() {
        return DelimitedStringBuilder.of("|")
                .append("flex")
                .append("train only").toString();
    }

    /**
     * Scans groups until both a train and a coach segment have been seen, then maps the two flags
     * to a label. Groups with no segments leave both flags false.
     */
    private static String getServiceType(List<GroupedFolder> groupedFolders) {
        boolean train = false;
        boolean coach = false;
        for (GroupedFolder folder : groupedFolders) {
            if (Stream.of(folder.segments).anyMatch(TrainSegment.TRAIN)) {
                train = true;
            }
            if (Stream.of(folder.segments).anyMatch(TrainSegment.COACH)) {
                coach = true;
            }

            // Once both flags are true the label cannot change, so the rest of the groups are
            // skipped.
            if (train && coach) {
                break;
            }
        }
        return getTransportLabel(train, coach);
    }

    /**
     * Find model by id in list of models or throw an {@link NullPointerException}.
     * This method should be used when we're sure that model exists otherwise error is thrown.
     *
     * @param models List of model to search into.
     * @param id     ID to find.
     * @return {@link BaseModel} found in list.
     * @throws NullPointerException If there is no model with given ID.
     */
    private static <T extends BaseModel> T findById(final List<T> models, final String id) {
        for (T model : models) {
            if (model.id.equals(id)) {
                return model;
            }
        }

        throw new NullPointerException("ID " + id + " not found");
    }

    /**
     * Counts coach segments across all groups rather than groups that contain a coach. Two groups
     * with two and one coach segments give 3.
     */
    private static int countCoachTickets(List<GroupedFolder> groupedFolders) {
        int count = 0;

        for (GroupedFolder folder : groupedFolders) {
            count += Stream.of(folder.segments).filter(TrainSegment.COACH).count();
        }

        return count;
    }

    private static String buildFlexibilityLabel(OrderTrackingData orderKey) {
        // Returns null for a non-flexible search with neither the fastest nor the coaches filter.
        // That lets callers put null for dimension 29 instead of a label.
        if (orderKey.flexibility == FlexibilityLevel.NON_FLEXIBLE && !orderKey.fastest && !orderKey.coaches) {
            return null;
        }
        return DelimitedStringBuilder.of("|").
                append(FlexibilityLevel.toStoredValue(orderKey.flexibility))
                .append(orderKey.fastest ? "fastest" : "")
                .append(orderKey.coaches ? "coaches" : "")
                .toString();
    }

    /**
     * Looks up the folder's stations by ID in the response, throwing if either is missing. It then
     * takes the segments of the folder's first trip and builds a priced product from them.
     */
    public static Product buildSegmentHit(@NonNull Folder folder,
                                    @NonNull BookingBaseResponse response,
                                    @NonNull CurrencyDomain domain) {
        final Station departureStation = findById(response.stations, folder.departureStationId);
        final Station arrivalStation = findById(response.stations, folder.arrivalStationId);
        final List<TrainSegment> ticketSegments = getSegmentTickets(folder.tripIds, response);

        return buildProductHit(folder, departureStation, arrivalStation, ticketSegments, domain);
    }

    /**
     * Create a {@code Product} for Google Analytics from a {@link Folder} and its associated {@link Station}s.
     *
     * @param folder           The {@link Folder} instance.
     * @param departureStation {@link Station} instance which belong to {@link Folder#departureStationId}.
     * @param arrivalStation   {@link Station} instance which belong to {@link Folder#arrivalStationId}.
     * @return {@link Product} <code>folder</code> data.
     */

    private static Product buildProductHit(@NonNull Folder folder,
                                     @NonNull Station departureStation, @NonNull Station arrivalStation,
                                     @NonNull List<TrainSegment> segments,
                                     CurrencyDomain currencyDomain) {
        // `folder.cents` is divided by the trip count before scaling by 100. This makes the price
        // a per-trip amount while the quantity holds the trip count: 3000 cents over 2 trips gives
        // price 15.0 and quantity 2.
        CurrencyConverter currencyConverter = new CurrencyConverter();

        double averageCost = folder.cents / folder.tripIds.size() / 100.00;
        // The converted amount is computed from the whole folder total, not the per-trip figure,
        // so metric 5 and metric 4 are on different bases.
        double currencyCent = currencyConverter.convertAmount(folder.cents, currencyDomain) / 100.00;

        // Metrics 4 and 5 are cast to `int`, dropping the fraction: a per-trip price of 15.5 is
        // sent as 15. Dimension 14 carries the folder's `pnrId`.
        final Product ecommerceHit = new Product()
                .setId(joinRoute(departureStation.name, arrivalStation.name))
                .setName(departureStation.name + "|" + arrivalStation.name)
                .setPrice(averageCost)
                .setQuantity(folder.tripIds.size()) // Quantity.
                .setCustomDimension(14, folder.pnrId)
                .setCustomMetric(4, (int) averageCost)
                .setCustomMetric(5, (int) currencyCent);

        if (!segments.isEmpty()) {
            ecommerceHit.setCategory(joinTicketTypes(segments));
        }
        return ecommerceHit;
    }

    /**
     * Joins the `transportationMean` name of each segment with "|", skipping segments that have
     * none. Means X, none and Y give "X|Y", and a list with no means gives "".
     */
    private static String joinTicketTypes(List<TrainSegment> segments) {
        final StringBuilder variant = new StringBuilder();
        for (TrainSegment segment : segments) {
            if (segment.transportationMean != null) {
                if (variant.length() > 0) {
                    variant.append("|");
                }
                variant.append(segment.transportationMean.name());
            }
        }
        return variant.toString();
    }

    /**
     * Human-readable route name in "Departure to Arrival" form, used as product name. It is
     * distinct from the "|"-joined product ID.
     */
    private static String buildRouteName(@NonNull TripRepository tripRepository, Folder representativeTrip) {
        final Station departureStation = tripRepository.getFare(representativeTrip.departureStationId);
        final Station arrivalStation = tripRepository.getFare(representativeTrip.arrivalStationId);
        return departureStation.name + " to " + arrivalStation.name;
    }

    /**
     * Maps the two flags to an `EventCategory` label, with the combined label taking priority.
     */
    @NonNull
    public static String getTransportLabel(boolean train, boolean coach) {
        if (train && coach) {
            return EventCategory.TRAIN_AND_COACH.label;
        } else if (train) {
            return EventCategory.TRAIN.label;
        } else if (coach) {
            return EventCategory.COACH.label;
        }
        // Neither flag set gives an empty string, never null, matching the `@NonNull` contract.
        return "";
    }

    /**
     * Get the {@link TrainSegment}s listed for the first traveller.
     * <p>
     * This method should be used to detect whether a <code>folder</code> reference a train and/or a coach segment.
     * </p>
     *
     * @param tripIds  A list of trip IDs ({@link Folder#tripIds}).
     * @param response The response which contains the associated {@link TrainSegment}.
     * @return A list containing {@link TrainSegment}s which are related to the first traveler or an empty list if the
     * ticket IDs are empty.
     */
    @NonNull
    public static List<TrainSegment> getSegmentTickets(List<String> tripIds, @NonNull final BookingBaseResponse response) {
        // A null or empty trip list returns an immutable empty list, so callers can iterate the
        // result without a null check.
        if (tripIds == null || tripIds.isEmpty()) {
            return Collections.emptyList();
        }

        // Pick the segments for the first traveller.
        final String firstTripId = tripIds.get(0);

        // Get the list of segment id for the first ticket.
        final List<String> segmentIdsForTicket = new ArrayList<>();
        // Only the first trip whose ID matches is used. If none matches, the ID list stays empty
        // and the filter below returns an empty list.
        for (Trip trip : response.trips) {
            if (firstTripId.equals(trip.id)) {
                segmentIdsForTicket.addAll(trip.segmentIds);
                break;
            }
        }

        // Filtering `response.segments` keeps the response's segment order, not the order of IDs
        // in the trip.
        return Stream.of(response.segments).filter(new Predicate<TrainSegment>() {
            @Override
            public boolean test(TrainSegment value) {
                return segmentIdsForTicket.contains(value.id);
            }
        }).collect(Collectors.<TrainSegment>toList());
    }

    /**
     * Fills the given {@link HitBuilders.ScreenViewBuilder} with data from the given {@link BookingBaseResponse}.
     *
     * @param hit                A reference to the {@link HitBuilders.ScreenViewBuilder} to fill.
     * @param bookingFacts       The response from the server which contains the transaction data.
     * @param currencyInteractor Currency Interactor
     */
    @NonNull
    private static HitBuilders.ScreenViewBuilder fillTransactionHit(@NonNull HitBuilders.ScreenViewBuilder hit,
                                        @NonNull BookingBaseResponse bookingFacts,
                                        Context context,
                                        @NonNull CurrencyStore currencyInteractor) {
        // The base currency is read once so every product in the hit is converted with the same
        // domain.
        final CurrencyDomain currencyDomain = currencyInteractor.getBaseCurrency();
        boolean train = false;
        boolean coach = false;
        // Each folder adds one product, so the hit holds as many products as
        // `bookingFacts.folders` has entries.
        for (Folder folder : bookingFacts.folders) {
            // Build the ecommerce product
            hit.addProduct(buildSegmentHit(folder, bookingFacts, currencyDomain));

            // Flag if the order includes a Train or Coach trip.
            List<TrainSegment> segments = getSegmentTickets(folder.tripIds, bookingFacts);
            // The `!train` and `!coach` guards skip the stream scan once a flag is already set.
            if (!train && Stream.of(segments).anyMatch(TrainSegment.TRAIN)) {
                train = true;
            }
            if (!coach && Stream.of(segments).anyMatch(TrainSegment.COACH)) {
                coach = true;
            }
        }

        // Dimension 34 uses the same train/coach label scheme as `buildCheckoutHit`, here derived
        // from the response's segments.
        hit.setCustomDimension(34, getTransportLabel(train, coach));
        addCurrencyName(hit, context);

        return hit;
    }

    /**
     * The domain dimension is the ID of the repository's meta object.
     */
    private static String getDomainName(TripRepository order) {
        return order.getMeta().id;
    }

    /**
     * Dimension 2 receives the display name of the current locale for `context`.
     */
    private static void addCurrencyName(HitBuilders.ScreenViewBuilder checkoutHit, Context context) {
        checkoutHit.setCustomDimension(2, LocaleUtils.getCurrentLocale(context).getDisplayName());
    }
}
