/*
 * Applies incoming real-time updates for train segments to the content provider and raises
 * cancellation notifications. apply first checks that a segment with the update's digest is
 * stored. It then either inserts a new real-time row or, when the stored row differs, merges the
 * two. After a write it requests a sync for each signed-in account. When the disruption type has
 * just become a cancellation, it posts a notification per folder holding that segment, for each
 * signed-in user. applyWithoutNotify does the same write with a different merge and no sync or
 * notification. Every query closes its cursor in a finally block.
 */
package com.raldatra.android.app;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.companion.CancelledNotification;
import com.raldatra.android.companion.CompanionNotification;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.feature.realtime.RealTimeMerger;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.model.TripQuery;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.TravelNotificationHelper;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RealTimeSegmentUpdater {
    /**
     * Limits the segment columns TripQuery loads when a cancellation notification is built.
     */
    private static final String[] segmentColumns = new String[]{
        "segment_arrival_date",
        "segment_arrival_timezone",
        "segment_arrival_station_name",
        "segment_arrival_station_parent_name",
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
     * Travel document projection for the same TripQuery load.
     */
    private static final String[] travelDocumentColumns = new String[]{
        "travel_document_journey_type",
        "travel_document_type",
        "travel_document_url",
        "traveller_id"
    };

    /**
     * Used only through getAccounts, to reach each account for syncs and cancellation notices.
     */
    private final AccountChangeListener repository;
    private final RealTimeMerger realTimeMerger;
    private final Context context;
    private final ContentResolver resolver;

    private RealTimeSegmentUpdater(Context context, AccountChangeListener repository, RealTimeMerger realTimeMerger) {
        this.repository = repository;
        this.resolver = context.getContentResolver();
        this.context = context;
        this.realTimeMerger = realTimeMerger;
    }

    public static RealTimeSegmentUpdater create(@NonNull ContextHelper context, RealTimeMerger realTimeMerger) {
        // The ContextHelper supplies both the plain context and the captain context, and the
        // captain context serves as the account source.
        return new RealTimeSegmentUpdater(context.getContext(), context.getCaptainContext(), realTimeMerger);
    }

    @NonNull
    private Set<SegmentGroup> findSegmentsByDigest(@NonNull String userId, @NonNull String segmentDigest) {
        Cursor cursor = null;

        try {
            cursor = resolver.query(
                ProviderContract.Users.alarmableSegmentsUri(userId),
                SegmentColumns.COLUMNS,
                "segment_digest = ?",
                new String[]{ segmentDigest },
                "segment_departure_date ASC, pnr_id ASC, folder_id ASC, segment_digest ASC"
            );

            if (cursor == null) {
                return Collections.emptySet();
            }
            // one group per folder
            Map<String, List<SegmentRow>> rowsByFolder = Stream.of(CursorQuery.of(cursor).toList(SegmentRow.ROW_MAPPER))
                .collect(Collectors.groupingBy(SegmentRow.FOLDER_ID_KEY));
            return Stream.of(new ArrayList<>(rowsByFolder.values()))
                .map(SegmentGroup.MAPPER)
                .collect(Collectors.toSet());
        } finally {
            CursorUtils2.close(cursor);
        }
    }

    private Notification buildNotification(@NonNull CompanionNotification notice, @NonNull String otaOrderId, @NonNull String otaTripId) {
        TravelNotificationHelper helper = new TravelNotificationHelper(context);
        // These overrides make the notification dismissible, let every repost alert again, and
        // remove the notification when it is tapped.
        return helper.buildNotification(notice, otaOrderId, otaTripId)
            .setOngoing(false)
            .setOnlyAlertOnce(false)
            .setAutoCancel(true)
            .setPriority(1)
            .build();
    }

    @Nullable
    private SegmentRealTime findRealTimeUpdate(@NonNull String segmentDigest) {
        Cursor cursor = null;
        
        try {
            cursor = resolver.query(
                ProviderContract.SegmentsRealTime.segmentsRealTimeUri,
                RealTimeColumns.COLUMNS,
                "segment_real_time_digest = ?",
                new String[]{ segmentDigest },
                null
            );

            if (!CursorUtils2.moveToFirst(cursor)) {
                return null;
            }

            return SegmentRealTime.fromRealTimeCursor(cursor);
        } finally {
            CursorUtils2.close(cursor);
        }
    }

    /**
     * Any segment row with the digest counts. apply and applyWithoutNotify stop here for digests
     * of segments that are not stored.
     */
    private boolean hasSegment(@NonNull String digest) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                ProviderContract.Segments.segmentsUri,
                new String[]{ "segment_id" },
                "segment_digest = ?",
                new String[]{ digest },
                "segment_departure_date ASC, segment_digest ASC, segment_car ASC, segment_seat ASC"
            );
            return CursorUtils2.moveToFirst(cursor);
        } finally {
            CursorUtils2.close(cursor);
        }
    }

    private void insertRealTimeUpdate(@NonNull SegmentRealTime update) {
        resolver.insert(ProviderContract.SegmentsRealTime.segmentsRealTimeUri, update.toContentValues(true));
    }

    private void notifyCancellation(@NonNull String userId, @NonNull String digest) {
        // Runs once per folder holding the segment, so a segment that sits in two folders yields
        // two notifications.
        for (SegmentGroup group: findSegmentsByDigest(userId, digest)) {
            OrderBookingModel model = new TripQuery(context, group.pnrId)
                .setSegmentProjection(segmentColumns)
                .setTravelDocumentProjection(travelDocumentColumns)
                .load();
            // Any segment id of the group serves to look up the ticket, its trip and its digest;
            // the group always holds at least one id.
            TrainSegment segment = model.getTicket(group.segmentIds.iterator().next());
            CompanionNotification notice = new CancelledNotification();
            notice.initialize(context, model, System.currentTimeMillis(), group.segmentIds);

            String otaOrderId = model.getSearch().id;
            String otaTripId = model.getTripOfTicket(segment.id).id;
            // The tag reads like O1-D7 for order O1 and digest D7. The numeric id is fixed, so
            // only the tag tells notifications for different order and segment pairs apart.
            String otaSegmentDigest = otaOrderId + "-" + segment.digest;
            Notification builtNotification = buildNotification(notice, otaOrderId, otaTripId);
            NotifierFactory.create(context).notify(otaSegmentDigest, 6293011, builtNotification);
        }
    }

    /**
     * The row is chosen by the digest of the value passed, which in apply and applyWithoutNotify
     * is the merged result.
     */
    private void updateRealTimeUpdate(@NonNull SegmentRealTime update) {
        resolver.update(
            ProviderContract.SegmentsRealTime.segmentsRealTimeUri,
            update.toContentValues(false),
            "segment_real_time_digest = ?",
            new String[]{ update.digest }
        );
    }

    private final static class SegmentRow {
        public static final CursorMapper<SegmentRow> ROW_MAPPER = new CursorMapper<SegmentRow>() {
            @Override
            public SegmentRow map(Cursor cursor) {
                SegmentRow row = new SegmentRow();
                row.segment = TrainSegment.fromCursor(cursor);
                row.folderId = cursor.getString(0);
                row.pnrId = cursor.getString(1);

                return row;
            }
        };
        public static final Mapper<SegmentRow, String> FOLDER_ID_KEY = new Mapper<SegmentRow, String>() {
            @Override
            public String apply(SegmentRow segmentRow) {
                return segmentRow.folderId;
            }
        };
        public static final Mapper<SegmentRow, String> SEGMENT_ID_KEY = new Mapper<SegmentRow, String>() {
            @Override
            public String apply(SegmentRow segmentRow) {
                return segmentRow.segment.id;
            }
        };

        public TrainSegment segment;
        public String folderId;
        public String pnrId;
    }

    private interface SegmentColumns {
        /**
         * Order matters: SegmentRow.ROW_MAPPER reads positions 0 and 1 as folder_id and pnr_id, so
         * these two entries must stay first.
         */
        String[] COLUMNS = {
            "folder_id",
            "pnr_id",
            "segment_arrival_date",
            "segment_arrival_timezone",
            "segment_boarding_period",
            "segment_departure_date",
            "segment_departure_timezone",
            "segment_digest",
            "segment_id",
            "segment_real_time_disruption_type"
        };
    }

    private interface RealTimeColumns {
        String[] COLUMNS = {
            "segment_real_time_arrival_cause",
            "segment_real_time_arrival_delay",
            "segment_real_time_arrival_platform",
            "segment_real_time_departure_cause",
            "segment_real_time_departure_delay",
            "segment_real_time_departure_platform",
            "segment_real_time_digest",
            "segment_real_time_disruption_type"
        };
    }

    private static final class SegmentGroup {
        private static final Mapper<List<SegmentRow>, SegmentGroup> MAPPER = new Mapper<List<SegmentRow>, SegmentGroup>() {
            @Override
            public SegmentGroup apply(List<SegmentRow> segments) {
                SegmentGroup group = new SegmentGroup();
                // A group exists only for a folder id seen in the rows, so get(0) always finds a
                // row; that first row's pnr id stands for the whole folder.
                group.pnrId = segments.get(0).pnrId;
                // Collected into a set, so a segment id that repeats across rows appears once.
                group.segmentIds = Stream.of(segments)
                    .map(SegmentRow.SEGMENT_ID_KEY)
                    .collect(Collectors.toSet());

                return group;
            }
        };

        public String pnrId;
        public Set<String> segmentIds;
    }

    private void notifyIfCancelled(@Nullable SegmentRealTime segmentRealTimeOld, @NonNull SegmentRealTime segmentRealTimeNew) {
        // Notifies only on a transition: there is no previous row or the previous type differs,
        // and the new type is CANCELLATION. Example: a previous type of CANCELLATION and a new
        // type of CANCELLATION sends nothing, so repeated updates do not alert again.
        if (segmentRealTimeOld == null || segmentRealTimeOld.disruptionType != segmentRealTimeNew.disruptionType) {
            if (segmentRealTimeNew.disruptionType == SegmentRealTime.DisruptionType.CANCELLATION) {
                for (Account2 account: repository.getAccounts()) {
                    if (account.isSignedIn()) {
                        this.notifyCancellation(account.getUserId(), segmentRealTimeNew.digest);
                    }
                }
            }
        }
    }

    private void refreshAccounts() {
        for (Account2 account: repository.getAccounts()) {
            if (account.isSignedIn()) {
                // Not limited to the accounts that hold the updated segment.
                account.getSyncController().requestSync();
            }
        }
    }

    public void apply(@NonNull SegmentRealTime update) {
        SegmentRealTime updateExisting;
        // Updates for digests with no stored segment are dropped without any write.
        if (!this.hasSegment(update.digest)) {
            return;
        }
        updateExisting = this.findRealTimeUpdate(update.digest);
        if (updateExisting == null) {
            insertRealTimeUpdate(update);
            refreshAccounts();
            notifyIfCancelled(null, update);
        } else if (!updateExisting.equals(update)) {
            SegmentRealTime merged = realTimeMerger.mergeFallback(update, updateExisting);
            updateRealTimeUpdate(merged);
            refreshAccounts();
            // Compared against the incoming update rather than the merged value, so the
            // cancellation check uses the disruption type that just arrived.
            notifyIfCancelled(updateExisting, update);
        }
    }

    public void applyWithoutNotify(@NonNull SegmentRealTime update) {
        SegmentRealTime updateExisting;
        if (!this.hasSegment(update.digest)) {
            return;
        }
        updateExisting = this.findRealTimeUpdate(update.digest);
        if (updateExisting == null) {
            insertRealTimeUpdate(update);
        } else if (!updateExisting.equals(update)) {
            // Uses merge rather than mergeFallback and skips sync and notification; otherwise it
            // follows the same insert-or-merge flow as apply.
            SegmentRealTime merged = realTimeMerger.merge(update, updateExisting);
            updateRealTimeUpdate(merged);
        }
    }
}
