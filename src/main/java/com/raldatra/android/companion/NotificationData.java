/*
 * Shared content for companion notifications, built over the segments that a set of ticket ids
 * selects from an OrderBookingModel. Most formatters read only the first of those segments, so the
 * list must not be empty; the passenger, seat and ticket helpers scan all of them. passengerFilter
 * tells whether a segment's traveller is the trip's user (or, with no user, belongs to the order).
 * ticketFilter keeps scannable travel documents, and RoundTripFilter keeps documents valid for a
 * folder direction. Every method recomputes its result on each call.
 */
package com.raldatra.android.companion;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.raldatra.android.PnrDetailsActivity;
import com.raldatra.android.R;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.ReservationStatus;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.SeatType;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.User;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.net.UriUtils;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.SpanJoiner;
import com.raldatra.android.util.StrikeTextUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Common data and formatting processing across all companions notifications.
 */
public final class NotificationData {

    /**
     * Keeps a document that covers a round trip, or whose one-way direction matches the folder:
     * OUTWARD passes only for an OUTWARD folder, INWARD only for an INWARD one.
     */
    private static final class RoundTripFilter extends Predicate<TravelDocument> {

        private final Direction direction;

        public RoundTripFilter(Direction direction) {
            this.direction = direction;
        }

        @Override
        public boolean test(TravelDocument ticket) {
            final TravelDocumentDirection d = ticket.journeyType;
            return d == TravelDocumentDirection.ROUND_TRIP
                    || ((d == TravelDocumentDirection.OUTWARD) && (direction == Direction.OUTWARD))
                    || ((d == TravelDocumentDirection.INWARD) && (direction == Direction.INWARD));
        }
    }

    private final Context context;
    private final OrderBookingModel trip;
    private final long timestamp;

    private final List<TrainSegment> segments;
    /**
     * With a user on the trip, the segment's fare traveller must match that user for the journey;
     * otherwise matching the order is enough. The traveller from getFareOfTicket is dereferenced,
     * so each segment id needs a fare.
     */
    private final Predicate<TrainSegment> passengerFilter = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment segment) {
            final User user = trip.getUser();
            final Traveller traveller = trip.getFareOfTicket(segment.id);
            if (user != null) {
                return traveller.isForJourney(user);
            } else {
                return traveller.isForOrder(trip.getOrder());
            }
        }
    };
    private final Predicate<TravelDocument> ticketFilter = new Predicate<TravelDocument>() {
        @Override
        public boolean test(TravelDocument value) {
            return value.isScannable();
        }
    };

    /**
     * Text appearance for struck-out scheduled times, created once per instance.
     */
    private TextAppearanceSpan delayStyle;

    public NotificationData(Context context, OrderBookingModel trip, long timestamp, Set<String> ticketIds) {
        this.context = context;
        this.trip = trip;
        this.timestamp = timestamp;

        // Wrapped read-only so the formatters cannot alter it. The order of this list decides
        // which segment getFirstSegment returns.
        this.segments = Collections.unmodifiableList(trip.getTicketsById(ticketIds));
        this.delayStyle = TextSpans.notificationContentSpan(context);
    }

    /**
     * Builds the scheduled time and the station name, separated by spaces. When the arrival is
     * delayed, the scheduled time is struck out and followed by the delayed one. For example,
     * 10:00 delayed 12 minutes reads as a struck 10:00, then 10:12, then the name. Uses
     * station.name, unlike the display names used in titles.
     */
    public CharSequence formatArrival() {
        final TrainSegment segment = getFirstSegment();
        final String scheduledTime = DateFormatter.formatHourMinuteAt(context, segment.arrivalDate);
        final SpanJoiner b = SpanJoiner.withDelimiter(" ");

        if (!segment.isArrivalDelayed()) {
            b.append(scheduledTime);
        } else {
            final String delayedTime = DateFormatter.formatHourMinuteAt(context, segment.getArrivalDateWithDelay());
            b.append(StrikeTextUtils.strikeText(scheduledTime, delayStyle)).append(delayedTime);
        }

        final Station station = trip.getPlace(segment.arrivalStationId);
        b.append(station.name);
        return b.build();
    }

    /**
     * Departure counterpart of formatArrival, using departure delay and the departure station.
     */
    public CharSequence formatDeparture() {
        final TrainSegment segment = getFirstSegment();
        final String scheduledTime = DateFormatter.formatHourMinuteAt(context, segment.departureDate);
        final SpanJoiner b = SpanJoiner.withDelimiter(" ");

        if (!segment.isDepartureDelayed()) {
            b.append(scheduledTime);
        } else {
            final String delayedTime = DateFormatter.formatHourMinuteAt(context, segment.getDepartureDateWithDelay());
            b.append(StrikeTextUtils.strikeText(scheduledTime, delayStyle)).append(delayedTime);
        }

        final Station station = trip.getPlace(segment.departureStationId);
        b.append(station.name);
        return b.build();
    }

    public String getDepartureDate() {
        final TrainSegment segment = getFirstSegment();
        return DateFormatter.formatWeekdayFullDateAt(context, segment.departureDate);
    }

    /**
     * Returns null when the first segment has no real-time data or an empty departure platform;
     * otherwise fills the platform template.
     */
    @Nullable
    public CharSequence getPlatform() {
        final SegmentRealTime r = getFirstSegment().disruption;
        if (r != null && !TextUtils.isEmpty(r.departurePlatform)) {
            return PlaceholderText.fromResource(context, R.string.ui_companion_platform)
                    .put("platform", r.departurePlatform)
                    .build();
        }

        return null;
    }

    /**
     * Summarizes seats over all segments. A sorted copy is walked, and consecutive segments
     * sharing a car (compared null-safely) form one run. cars, seatTypes and seats are parallel
     * lists with one entry per run, taking the seat type from the run's first segment. Sorted cars
     * 5, 5, 7 with seats 12, 13, 40 give cars [5, 7] and seats [[12, 13], [40]]. The reservation
     * passed on is the first non-null one met.
     */
    public CharSequence buildPassengerSummary() {
        final LinkedList<String> cars = new LinkedList<>();
        final List<SeatType> seatTypes = new ArrayList<>();
        final LinkedList<List<String>> seats = new LinkedList<>();

        final List<TrainSegment> l = new ArrayList<>(segments);
        Collections.sort(l, TrainSegment.BY_DEPARTURE_THEN_CAR_SEAT);

        ReservationStatus reservation = null;
        for (TrainSegment segment : l) {
            if (reservation == null) {
                reservation = segment.reservation;
            }

            if (cars.isEmpty() || !ObjectUtils.equalsNullable(segment.car, cars.getLast())) {
                cars.add(segment.car);
                seatTypes.add(segment.seatType);
                seats.add(new ArrayList<String>());
            }

            seats.getLast().add(segment.seat);
        }

        final String summary = ProviderContract.Segments.describeSeatInline(
                context, null, reservation, cars, seatTypes, seats
        );

        return com.raldatra.android.lang.StringUtils.normalize(summary);
    }

    /**
     * Returns an action that opens booking details focused on the barcode. It returns null when no
     * segment has a scannable document valid for the folder direction. That direction comes from
     * the first segment only, though documents of every segment are scanned.
     */
    public NotificationCompat.Action createBarcodeAction() {
        final TrainSegment segment = getFirstSegment();
        final Trip t = trip.getSegment(segment.tripId);
        final Folder f = trip.getTrip(t.folderId);

        final boolean hasScannableTicket = Stream.of(segments)
                .flatMap(new Mapper<TrainSegment, List<TravelDocument>>() {
                    @Override
                    public List<TravelDocument> apply(TrainSegment segment) {
                        return trip.findRoutesByTrip(segment.id);
                    }
                })
                .filter(ticketFilter)
                .anyMatch(new RoundTripFilter(f.direction));

        // There is no ticket to show!
        if (!hasScannableTicket) {
            return null;
        }

        // PendingIntent matching compares intents including their data URI. With the fixed request
        // code 0 and FLAG_UPDATE_CURRENT, intents that compare equal share one PendingIntent, and
        // the latest extras overwrite it.
        final Intent i = PnrDetailsActivity.pnrDetailsFocusBarcodeIntent(
                context, new TrackingContext(TrackingPath.of("notification", "phone")), trip.getSearch().id, f.id, false
        ).setData(UriUtils.createRandomUri());

        // addParentStack puts the declared parent activities of PnrDetailsActivity beneath it, so
        // back navigation from the notification returns into the app.
        final PendingIntent pi = TaskStackBuilder.create(context)
                .addParentStack(PnrDetailsActivity.class)
                .addNextIntent(i)
                .getPendingIntent(
                        0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        return new NotificationCompat.Action(R.drawable.ic_status_action_show_barcode,
                context.getString(R.string.ui_companion_displayBarcode), pi);
    }

    public CharSequence getClassicWarning() {
        // Boolean.TRUE.equals treats a null flag like false, so only an explicit true yields the
        // warning; otherwise null.
        if (Boolean.TRUE.equals(trip.getSearch().isClassic)) {
            return HtmlUtils.fromHtml(context.getString(R.string.ui_pnr_classicWarningNotif));
        }

        return null;
    }

    public CharSequence getTrainDescription() {
        final TrainSegment segment = getFirstSegment();
        return segment.getTrainDescription(context);
    }

    /**
     * Returns null when every segment belongs to the matching passenger. Otherwise it lists the
     * distinct travellers of all segments, ordered by the trip's fare comparator. Their first
     * names are joined, and the plural form is chosen by their count, so two travellers give the
     * plural string with both names.
     */
    public CharSequence getPassengersText() {
        if (hasMatchingPassenger()) {
            return null;
        }

        final List<String> firsNames = Stream.of(segments)
                .map(new Mapper<TrainSegment, Traveller>() {
                    @Override
                    public Traveller apply(TrainSegment segment) {
                        return trip.getFareOfTicket(segment.id);
                    }
                })
                .distinct()
                .sorted(trip.fareComparator())
                .map(Traveller.FIRST_NAME_EXTRACTOR)
                .collect(Collectors.toList());

        return PlaceholderText.fromPlurals(context, R.plurals.ui_companion_passengers, firsNames.size())
                .put("passenger", StringUtils.joinList(context, firsNames))
                .build();
    }

    /**
     * Throws IndexOutOfBoundsException when the ticket ids matched no segment; nearly every
     * formatter depends on this.
     */
    public TrainSegment getFirstSegment() {
        return segments.get(0);
    }

    @ColorInt
    public int getColor() {
        // Warning color when the first segment is delayed, ct_navy otherwise.
        return ContextCompat.getColor(
                context, getFirstSegment().isDelayed() ? R.color.ct_warning : R.color.ct_navy
        );
    }

    /**
     * Returns the url of the first scannable document in the folder direction for the first
     * passenger-matching segment. It returns null if no segment matches or no document qualifies.
     */
    @Nullable
    public String getTicketNumber() {
        final TrainSegment segment = findPassengerSegment();
        String url = null;
        if (segment != null) {
            final Trip t = trip.getSegment(segment.tripId);
            final Folder f = trip.getTrip(t.folderId);

            final TravelDocument doc = Stream.of(trip.findRoutesByTrip(segment.id))
                    .filter(ticketFilter)
                    .filter(new RoundTripFilter(f.direction))
                    .findFirst();

            if (doc != null) {
                url = doc.url;
            }
        }

        return url;
    }

    /**
     * Single-segment seat description for the first passenger-matching segment, passing its
     * preformatted seating along; null when no segment matches.
     */
    public CharSequence buildSegmentSummary() {
        final TrainSegment segment = findPassengerSegment();
        if (segment != null) {
            return com.raldatra.android.lang.StringUtils.normalize(
                    ProviderContract.Segments.describeSeatInline(
                            context,
                            segment.formattedSeating,
                            segment.reservation,
                            Collections.singletonList(segment.car),
                            Collections.singletonList(segment.seatType),
                            Collections.<List<String>>singletonList(
                                    Collections.singletonList(segment.seat)
                            )
                    )
            );
        }

        return null;
    }

    @Nullable
    public TrainSegment findPassengerSegment() {
        return Stream.of(segments).filter(passengerFilter).findFirst();
    }

    /**
     * Departure and arrival display names joined by a hyphen, for example Paris-Lyon.
     */
    public String getRouteName() {
        final TrainSegment segment = getFirstSegment();
        return DelimitedStringBuilder.of("-")
                .append(trip.getPlace(segment.departureStationId).getDisplayName())
                .append(trip.getPlace(segment.arrivalStationId).getDisplayName())
                .toString();
    }

    public CharSequence getDescription() {
        final TrainSegment segment = getFirstSegment();
        return segment.getTrainDescription(context);
    }

    /**
     * True only when every segment passes passengerFilter; getPassengersText uses it to hide
     * traveller names.
     */
    public boolean hasMatchingPassenger() {
        return Stream.of(segments).allMatch(passengerFilter);
    }
}
