/*
 * Runs a single provider query for one inquiry and feeds every returned row into a TripBundle. The
 * first row supplies the inquiry and its requester. That row and each later one then become one
 * add call with its PNR, folder, trip, traveller and two stations. When a projection is set, the
 * key columns are merged in front of it so that the bundle can still group the rows.
 */
package com.raldatra.android.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Participant;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.provider.ProviderContract.Trips;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads an inquiry's unpaid PNRs, with their folders and travellers, from the provider into a
 * {@link TripBundle}. Run it off the main thread.
 */
public final class TripsLoader {

    /**
     * Keys the bundle groups rows by; they are read whatever projection is set.
     */
    private static final String[] KEY_COLUMNS = {"inquiry_id", "inquiry_requester_id", "pnr_id", "folder_id",
            "folder_departure_station_id", "folder_arrival_station_id", "trip_id", "trip_folder_id",
            "trip_traveller_id", "traveller_id"};

    private final Context context;
    private final String inquiryId;
    private String[] projection;

    public TripsLoader(Context context, String inquiryId) {
        this.context = context.getApplicationContext();
        this.inquiryId = inquiryId;
    }

    /**
     * Columns read besides the keys; null reads them all.
     */
    public TripsLoader setProjection(String[] projection) {
        this.projection = projection;
        return this;
    }

    private String[] buildProjection() {
        if (projection == null) {
            return null;
        }
        // Keys come first, then the caller's columns in their order, with repeats dropped:
        // {"pnr_id", "price"} gives the ten keys followed by price.
        final Set<String> columns = new LinkedHashSet<>();
        for (String column : KEY_COLUMNS) {
            columns.add(column);
        }
        for (String column : projection) {
            columns.add(column);
        }
        return columns.toArray(new String[0]);
    }

    /**
     * Returns null when the inquiry has no unpaid PNR stored.
     */
    public TripBundle load() {
        // buildProjection returns null when no projection was set, which reads every column.
        final Cursor cursor = context.getContentResolver().query(Trips.inquiryForId(inquiryId),
                buildProjection(), null, null, null);
        try {
            // A null or empty cursor returns null; the finally block still closes it.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            final TripBundle bundle = new TripBundle(Inquiry.fromCursor(cursor), Participant.fromInquiryRequester(cursor));
            // A do-while is used because moveToFirst already placed the cursor on the first row,
            // which must be added too.
            do {
                bundle.add(PnrModel.fromCursor(cursor), Folder.fromCursor(cursor), Trip.fromCursor(cursor),
                        Traveller.fromCursor(cursor), Station.fromFolderDepartureCursor(cursor),
                        Station.fromFolderArrivalCursor(cursor));
            } while (cursor.moveToNext());
            return bundle;
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }
    }
}
