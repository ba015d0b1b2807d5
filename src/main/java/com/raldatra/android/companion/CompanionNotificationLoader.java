/*
 * Builds the travel companion notifications for one account, keyed by a PNR id and a segment
 * digest. queryFolderSegments asks the content provider for the user's segments that some rule's
 * time window covers, leaving out cancelled ones. readSegments then folds those rows into one
 * PnrGroup per folder. computeValue loads each group's full booking and asks the shared rule state
 * for the rule active on one of its segments. It lets that rule's presenter fill a phone
 * notification and, when the account holder travels on those segments, a wearable data map. The
 * forceAlert flag given at construction reaches both the notification's alert behaviour and the
 * wear data.
 */
package com.raldatra.android.companion;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.raldatra.android.R;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.content.CompanionReceiver;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.User;
import com.raldatra.android.lang.ComparisonUtils;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.model.TripQuery;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.OrderedComparator;
import com.raldatra.android.util.TravelNotificationHelper;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CompanionNotificationLoader extends CompanionTask<Map<String, WearableNotification>> {

    /**
     * When true, the built notification alerts on every post instead of only the first one, and
     * the wear data carries the same value under arg:forceAlert.
     */
    private final boolean forceAlert;

    /**
     * Wide projection handed to TripQuery when a whole booking is loaded for display; the grouping
     * query uses the much smaller SegmentColumns instead.
     */
    private static final String[] segmentColumns = new String[] {
            "segment_arrival_date",
            "segment_arrival_timezone",
            "segment_arrival_station_name",
            "segment_arrival_station_parent_name",
            "segment_boarding_period",
            "segment_departure_date",
            "segment_departure_timezone",
            "segment_departure_station_name",
            "segment_departure_station_parent_name",
            "segment_train_name",
            "segment_train_number",
            "segment_carrier",
            "segment_car",
            "segment_digest",
            "segment_real_time_arrival_cause",
            "segment_real_time_arrival_delay",
            "segment_real_time_arrival_platform",
            "segment_real_time_departure_cause",
            "segment_real_time_departure_delay",
            "segment_real_time_departure_platform",
            "segment_real_time_disruption_type",
            "segment_reservation",
            "segment_seat",
            "traveller_first_name",
            "traveller_last_name",
            "folder_direction",
            "pnr_is_classic",
            "user_first_name",
            "user_last_name",
            "folder_arrival_station_name",
            "folder_arrival_station_parent_name",
            "folder_departure_station_name",
            "folder_departure_station_parent_name"
    };

    /**
     * Projection for the booking's travel documents, also passed to TripQuery.
     */
    private static final String[] travelDocumentColumns = new String[] {
            "travel_document_journey_type",
            "travel_document_type",
            "travel_document_url",
            "traveller_id"
    };

    /**
     * companionId goes to the base task and is later handed to each presenter's initialize.
     */
    public CompanionNotificationLoader(Context context, Account2 account, boolean forceAlert, long companionId) {
        super(context, account, companionId);
        this.forceAlert = forceAlert;
    }

    @Override
    protected Map<String, WearableNotification> computeValue() {
        final Account2 account = getAccount();
        final Map<String, WearableNotification> notifications = new ArrayMap<>();
        // Rows were already filtered by the rule windows in SQL, so each group holds only segment
        // ids that some rule covered when the query ran.
        final Set<PnrGroup> pnrGroups = queryFolderSegments(account.getUserId());

        for (PnrGroup pnrGroup : pnrGroups) {
            // The full booking is loaded per group because the grouping query read only a few
            // columns.
            final OrderBookingModel booking = new TripQuery(getContext(), pnrGroup.pnrId)
                    .setSegmentProjection(segmentColumns)
                    .setTravelDocumentProjection(travelDocumentColumns)
                    .load();
            // We take the first one to match the rule and attach relevant data
            // but it does not mean that we only attach those segments instead
            final TrainSegment firstSegment = booking.getTicket(pnrGroup.segmentIds.iterator().next());

            // A null rule skips the whole group, so no notification is built for it.
            final CompanionRule rule = getState().findActiveRule(firstSegment);
            if (rule == null) {
                // No rule is active for this segment
                continue;
            }

            final String pnrId = booking.getSearch().id;
            // For example, PNR id "ABC" and digest "x1" give the key "ABC-x1", which is also what
            // the delete intent and discard action carry back to the receiver.
            final String notificationKey = pnrId + "-" + firstSegment.digest;
            // Each call creates a fresh presenter, which must be initialized before any of its
            // getters is read below.
            final CompanionNotification content = rule.createPresenter();

            // Every segment id of the group is passed here, not only the one used to pick the
            // rule.
            content.initialize(getContext(), booking, getCompanionId(), pnrGroup.segmentIds);

            // The id of the trip holding the first segment; both builders receive it under the
            // name trainId.
            final String folderId = booking.getTripOfTicket(firstSegment.id).id;
            final WearableNotification.Builder notification = WearableNotification.builder()
                    .setNotification(buildNotification(content, account.getUserId(), notificationKey, pnrId, folderId));
            // Only bookings where the account holder travels get a wearable extender; the phone
            // notification is built either way.
            if (shouldAttachWear(booking, pnrGroup.segmentIds)) {
                notification.setWearableExtender(buildWearData(content, account.getUserId(), pnrId, folderId));
            }
            notifications.put(notificationKey, notification.build());
        }

        return notifications;
    }

    /**
     * Uses the same PendingIntent as the delete intent, so pressing quit and swiping the
     * notification away send the same broadcast with the same user and key.
     */
    private NotificationCompat.Action buildDiscardAction(String userId, String notificationKey) {
        return new NotificationCompat.Action(R.drawable.ic_status_action_discard,
                getContext().getString(R.string.ui_companion_quit),
                createReceiverIntent(userId, notificationKey));
    }

    /**
     * Flattens the presenter's texts into string keys under arg:. arg:barcodeDataUri carries the
     * presenter's group key, and arg:folderId carries the id passed in as trainId.
     */
    private DataMap buildWearData(CompanionNotification notification, String userId, String pnrId, String trainId) {
        final DataMap data = new DataMap();

        data.putString("arg:barcodeDataUri", notification.getGroupKey());
        data.putString("arg:folderId", trainId);
        data.putBoolean("arg:forceAlert", forceAlert);
        data.putBoolean("arg:isOngoing", notification.isOngoing());
        data.putString("arg:pnrId", pnrId);
        data.putString("arg:subtext", notification.getBigText());
        data.putString("arg:text", notification.getTimeText());
        data.putString("arg:title", notification.getContentTitle());
        data.putString("arg:userId", userId);
        data.putLong("arg:when", notification.getWhen());

        return data;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for an equal intent
     * is reused and its extras are replaced. FLAG_IMMUTABLE keeps the receiving side from changing
     * the intent.
     */
    private PendingIntent createReceiverIntent(String userId, String notificationKey) {
        final Context context = getContext();
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, 0, CompanionReceiver.createDeleteNotificationIntent(context, userId, notificationKey), flags);
    }

    /**
     * Starts from the helper's notification for this presenter, then keeps it on this device only
     * and not auto-cancelled, and routes both deletion and the discard action to the receiver.
     */
    private Notification buildNotification(CompanionNotification content, String userId, String key, String pnrId, String trainId) {
        final TravelNotificationHelper helper = new TravelNotificationHelper(getContext());
        final NotificationCompat.Builder notification = helper.buildNotification(content, pnrId, trainId)
                .setAutoCancel(false)
                .setDeleteIntent(createReceiverIntent(userId, key))
                .setLocalOnly(true)
                .setOnlyAlertOnce(true)
                .addAction(buildDiscardAction(userId, key));
        // Must run after the builder chain, since it overrides the setOnlyAlertOnce(true) set
        // there.
        if (forceAlert) {
            // Forced notifications override the flag set above
            notification.setOnlyAlertOnce(false);
        }
        return notification.build();
    }

    /**
     * Indexes 0 and 1 are folder_id and pnr_id only because SegmentColumns lists them first;
     * TrainSegment.fromCursor reads the remaining columns.
     */
    private Set<PnrGroup> readSegments(Cursor cursor) {
        final List<SegmentRow> segmentRows = CursorQuery.from(cursor).mapAll(new CursorMapper<SegmentRow>() {
            @Override
            public SegmentRow map(Cursor cursor) {
                final SegmentRow row = new SegmentRow();
                row.segment = TrainSegment.fromCursor(cursor);
                row.folderId = cursor.getString(0);
                row.pnrId = cursor.getString(1);
                return row;
            }
        });
        // Rows are grouped by folder id, so each later PnrGroup covers one folder.
        final Map<String, List<SegmentRow>> groupedById = Stream.of(segmentRows).collect(Collectors.groupingBy(SegmentRow.byFolderId));
        // Each folder's rows are cut down to a single digest group by segmentDeduplicator and then
        // turned into a PnrGroup by pnrGroupMapper.
        return Stream.of(new ArrayList<>(groupedById.values()))
                .map(segmentDeduplicator)
                .map(pnrGroupMapper)
                .collect(Collectors.toSet());
    }

    /**
     * Passes if any affected segment's traveller matches. With a user on the booking the traveller
     * is checked against that user's journey, otherwise against the booking's order.
     */
    private boolean shouldAttachWear(final OrderBookingModel booking, Set<String> ticketIds) {
        // We check the owner of the affected segments is the user which holds this account
        return Stream.of(booking.getTicketsById(ticketIds)).anyMatch(new Predicate<TrainSegment>() {
            @Override
            public boolean test(TrainSegment segment) {
                final Traveller traveller = booking.getFareOfTicket(segment.id);
                final User user = booking.getUser();
                if (user != null) {
                    return traveller.isForJourney(user);
                }
                return traveller.isForOrder(booking.getOrder());
            }
        });
    }

    /**
     * The selection ANDs the rule windows with the cancellation filter, both built from the shared
     * state's timestamp. The cursor is closed in finally on every path, including when
     * readSegments throws.
     */
    private Set<PnrGroup> queryFolderSegments(String userId) {
        Cursor c = null;
        try {
            final CompanionQueryBuilder queryBuilder = getState();

            c = getContext().getContentResolver().query(ProviderContract.Users.alarmableSegmentsUri(userId),
                    SegmentColumns.columns,
                    SqlHelper.and(queryBuilder.buildRangeSelection(), queryBuilder.excludeCancelledSelection()),
                    null, "segment_departure_date ASC, pnr_id ASC, folder_id ASC, segment_digest ASC");

            if (c != null) {
                return readSegments(c);
            }
        } finally {
            CursorUtils2.close(c);
        }

        return Collections.emptySet();
    }

    /**
     * One row of the grouping query: a partly filled segment plus its folder and PNR ids.
     */
    private static class SegmentRow {
        public TrainSegment segment;
        public String folderId;
        public String pnrId;

        /**
         * Despite its name, yields the segment id; pnrGroupMapper collects these into the group's
         * segment ids.
         */
        public static final Mapper<SegmentRow, String> byStationId = new Mapper<SegmentRow, String>() {
            @Override
            public String apply(SegmentRow segmentRow) {
                return segmentRow.segment.id;
            }
        };

        /**
         * Grouping key that splits rows by folder.
         */
        public static final Mapper<SegmentRow, String> byFolderId = new Mapper<SegmentRow, String>() {
            @Override
            public String apply(SegmentRow segmentRow) {
                return segmentRow.folderId;
            }
        };

        /**
         * Grouping key used by segmentDeduplicator, so rows sharing a digest stay together.
         */
        public static final Mapper<SegmentRow, String> bySegmentKey = new Mapper<SegmentRow, String>() {
            @Override
            public String apply(SegmentRow segmentRow) {
                return segmentRow.segment.digest;
            }
        };
    }

    /**
     * The list is never empty because it comes out of groupingBy, and the PNR id is read from its
     * first row only.
     */
    private final Mapper<List<SegmentRow>, PnrGroup> pnrGroupMapper = new Mapper<List<SegmentRow>, PnrGroup>() {
        @Override
        public PnrGroup apply(List<SegmentRow> segments) {
            final PnrGroup group = new PnrGroup();
            group.pnrId = segments.get(0).pnrId;
            group.segmentIds = Stream.of(segments).map(SegmentRow.byStationId).collect(Collectors.toSet());
            return group;
        }
    };

    /**
     * Groups the folder's rows by digest, sorts the groups with the reversed comparator and keeps
     * the first one. What survives is the digest group with the highest rule priority, and on a
     * tie the one with the later delayed departure.
     */
    private final Mapper<List<SegmentRow>, List<SegmentRow>> segmentDeduplicator = new Mapper<List<SegmentRow>, List<SegmentRow>>() {
        @Override
        public List<SegmentRow> apply(List<SegmentRow> segments) {
            final Map<String, List<SegmentRow>> groupedBySegmentId = Stream.of(segments)
                    .collect(Collectors.groupingBy(SegmentRow.bySegmentKey));
            return Stream.of(new ArrayList<>(groupedBySegmentId.values()))
                    .sorted(arrivalDateComparator.reversed())
                    .findFirst();
        }
    };

    /**
     * Calls getPriority directly on findActiveRule's result, so both segments need an active rule
     * at the state's timestamp. For example, with both priorities 2 and delayed departures 10:05
     * and 09:50, it returns a positive value.
     */
    private final OrderedComparator<List<SegmentRow>> arrivalDateComparator = new OrderedComparator<List<SegmentRow>>() {
        @Override
        public int compare(List<SegmentRow> segmentRows1, List<SegmentRow> segmentRows2) {
            final TrainSegment s1 = segmentRows1.get(0).segment;
            final TrainSegment s2 = segmentRows2.get(0).segment;

            // 1. Compare the priorities of the active rules
            final int compared = ComparisonUtils.compare(getState().findActiveRule(s1).getPriority(),
                    getState().findActiveRule(s2).getPriority());
            if (compared == 0) {
                // 2. Compare the delayed departure dates
                return s1.getDepartureDateWithDelay().compareTo(s2.getDepartureDateWithDelay());
            }
            return compared;
        }
    };

    /**
     * Stores a few properties about one or more segment of the same PNR.
     */
    private static class PnrGroup {
        /**
         * Unique identifier of the PNR.
         */
        public String pnrId;
        /**
         * Identifiers of the segments of the same PNR.
         */
        public Set<String> segmentIds;
    }

    /**
     * Minimal projection for the grouping query. folder_id and pnr_id must stay first because
     * readSegments reads them by index, and the rest must be enough for TrainSegment.fromCursor
     * and the rule checks.
     */
    private interface SegmentColumns {
        String[] columns = {
                "folder_id",
                "pnr_id",
                "segment_arrival_date",
                "segment_arrival_timezone",
                "segment_boarding_period",
                "segment_departure_date",
                "segment_departure_timezone",
                "segment_digest",
                "segment_id",
                "segment_real_time_arrival_delay",
                "segment_real_time_departure_delay",
                "segment_real_time_disruption_type"
        };
    }
}
