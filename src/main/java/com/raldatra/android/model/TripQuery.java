/*
 * Loads one PNR through five ContentResolver queries run in a fixed order, and closes each cursor
 * in its own finally block. The PNR row comes first and decides whether anything is returned.
 * Folders, trips, segments and travel documents follow; each is added to the OrderBookingModel and
 * linked to its parent by looking the parent up in the model by id. That lookup is why the order
 * matters: a trip can be listed only under a folder already added, and a segment only under a trip
 * already added. The two setters narrow the segment and document columns before load is called.
 */
package com.raldatra.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.User;
import com.raldatra.android.provider.ProviderContract.Pnrs;

/**
 * Reads one PNR and everything booked under it from the provider into an
 * {@link OrderBookingModel}: its folders with their stations, its trips with their travellers, its
 * segments with their stations and conditions, and its travel documents. Run it off the main thread.
 */
public final class TripQuery {

    private final Context context;
    private final String pnrId;
    private String[] segmentProjection;
    private String[] travelDocumentProjection;

    public TripQuery(Context context, String pnrId) {
        // Only the application context is kept, so a query held after a screen closes does not
        // hold that screen.
        this.context = context.getApplicationContext();
        this.pnrId = pnrId;
    }

    /**
     * Columns read for the segments; null reads them all.
     */
    public TripQuery setSegmentProjection(String[] projection) {
        this.segmentProjection = projection;
        return this;
    }

    /**
     * Columns read for the travel documents; null reads them all.
     */
    public TripQuery setTravelDocumentProjection(String[] projection) {
        this.travelDocumentProjection = projection;
        return this;
    }

    /**
     * Returns null when the PNR is not (or no longer) stored.
     */
    public OrderBookingModel load() {
        final ContentResolver resolver = context.getContentResolver();
        final OrderBookingModel model;

        // The PNR query always reads every column, since the user, the order and the PNR are all
        // built from this one row.
        Cursor cursor = resolver.query(Pnrs.forId(pnrId), null, null, null, null);
        try {
            // An absent or empty cursor returns null before any other query runs; the finally
            // block still closes it.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The PNR row carries its user and its order, when it has them.
            final User user = CursorUtils.getString(cursor, "user_id") != null ? User.fromCursor(cursor) : null;
            final Order order = CursorUtils.getString(cursor, "order_id") != null ? Order.fromCursor(cursor) : null;
            model = new OrderBookingModel(user, order, PnrModel.fromCursor(cursor));
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        cursor = resolver.query(Pnrs.foldersUri(pnrId), null, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                Folder folder = Folder.fromCursor(cursor);
                model.addTrip(folder);
                // The search's folder id list is created on first use and skips ids already
                // present, so a folder returned on several rows is listed once.
                if (model.getSearch().folderIds == null) {
                    model.getSearch().folderIds = new java.util.ArrayList<>();
                }
                if (!model.getSearch().folderIds.contains(folder.id)) {
                    model.getSearch().folderIds.add(folder.id);
                }
                model.addPlace(Station.fromFolderDepartureCursor(cursor));
                model.addPlace(Station.fromFolderArrivalCursor(cursor));
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        cursor = resolver.query(Pnrs.tripsUri(pnrId), null, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                Trip trip = Trip.fromCursor(cursor);
                model.addSegment(trip);
                model.addFare(Traveller.fromCursor(cursor));
                // The rows carry the parent's id only: the parent's id list is built from them.
                Folder folder = model.getTrip(trip.folderId);
                // A trip whose folder id matches no loaded folder is still added to the model; it
                // is just not listed under a folder.
                if (folder != null) {
                    if (folder.tripIds == null) {
                        folder.tripIds = new java.util.ArrayList<>();
                    }
                    if (!folder.tripIds.contains(trip.id)) {
                        folder.tripIds.add(trip.id);
                    }
                }
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        // The keys that tie each row to its parent always come along with the columns asked for.
        cursor = resolver.query(Pnrs.segmentsUri(pnrId), withKeys(segmentProjection, "segment_id", "segment_trip_id",
                "segment_departure_station_id", "segment_arrival_station_id", "segment_condition_id", "condition_id"), null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                TrainSegment segment = TrainSegment.fromCursor(cursor);
                model.addTicket(segment);
                Trip trip = model.getSegment(segment.tripId);
                // As with trips, a segment whose trip was not loaded stays in the model but is
                // listed under no trip.
                if (trip != null) {
                    if (trip.segmentIds == null) {
                        trip.segmentIds = new java.util.ArrayList<>();
                    }
                    if (!trip.segmentIds.contains(segment.id)) {
                        trip.segmentIds.add(segment.id);
                    }
                }
                model.addPlace(Station.fromSegmentDepartureCursor(cursor));
                model.addPlace(Station.fromSegmentArrivalCursor(cursor));
                // A condition is built only when the joined row has one, so segments without a
                // condition add none.
                if (CursorUtils.getString(cursor, "condition_id") != null) {
                    model.addInsurance(Condition.fromCursor(cursor));
                }
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        // One row per document and segment: each document is stored once with all its segments (the model
        // files documents under their segments).
        String[] documentProjection = withKeys(travelDocumentProjection, "travel_document_id", "segment_id");
        cursor = resolver.query(Pnrs.travelDocumentsUri(pnrId), documentProjection, null, null, null);
        try {
            // Documents are grouped by the id column read from each row but stored under the id of
            // the parsed document; the grouping relies on both being the same value.
            java.util.Map<String, TravelDocument> documents = new java.util.HashMap<>();
            while (cursor != null && cursor.moveToNext()) {
                TravelDocument document = documents.get(CursorUtils.getString(cursor, "travel_document_id"));
                if (document == null) {
                    document = TravelDocument.fromCursor(cursor);
                    document.segmentIds = new java.util.ArrayList<>();
                    documents.put(document.id, document);
                    model.addCard(document);
                }
                // Every row adds its segment id, the first row's included; for example, a document
                // on three rows ends with three segment ids, in row order.
                document.segmentIds.add(CursorUtils.getString(cursor, "segment_id"));
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        // The model is returned even when the folder, trip, segment or document queries return no
        // rows.
        return model;
    }

    private static String[] withKeys(String[] projection, String... keys) {
        // A null projection stays null so that the provider returns all columns; the keys matter
        // only when columns are narrowed.
        if (projection == null) {
            return null;
        }
        // The set keeps the caller's order, appends the keys after it and drops repeats:
        // {"segment_id", "price"} becomes segment_id, price, then the other five segment keys.
        java.util.Set<String> columns = new java.util.LinkedHashSet<>(java.util.Arrays.asList(projection));
        columns.addAll(java.util.Arrays.asList(keys));
        return columns.toArray(new String[0]);
    }
}
