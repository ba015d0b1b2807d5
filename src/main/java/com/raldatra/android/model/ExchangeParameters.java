/*
 * Loads one PNR's outward and inward stations and dates and the passengers of its first folder
 * from the content provider, and bundles them into an immutable value. load queries the PNR's rows
 * with outward folders ordered before inward ones, walks them section by section, then reads the
 * first section's passengers and looks up their travellers in a second query.
 * ExchangePassengersParameters carries the resulting names and passenger count through parcels.
 * Columns are read by fixed indexes into ExchangeQuery.PROJECTION, so the indexes and the array
 * must change together.
 */
package com.raldatra.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlUtils;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.NameFormatter;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An exchange.
 *
 */
public final class ExchangeParameters {

    /**
     * Both lists are wrapped unmodifiable, and the public constructor takes them through
     * checkNotNull first.
     */
    public static final class ExchangePassengersParameters implements Parcelable {
        public final List<String> travellerNames;

        public final int passengerCount;
        public final List<String> passengerNames;

        public ExchangePassengersParameters(List<String> travellerNames, int passengerCount,
                                            List<String> passengerNames) {
            this.travellerNames = Collections.unmodifiableList(ObjectUtils.checkNotNull(travellerNames));
            this.passengerCount = passengerCount;
            this.passengerNames = Collections.unmodifiableList(ObjectUtils.checkNotNull(passengerNames));
        }

        public static final DefaultLoaderCreator<ExchangePassengersParameters> CREATOR = new DefaultLoaderCreator<ExchangePassengersParameters>() {
            @Override
            public ExchangePassengersParameters createFromParcel(Parcel source, ClassLoader loader) {
                return new ExchangePassengersParameters(source, loader);
            }

            @Override
            public ExchangePassengersParameters[] newArray(int size) {
                return new ExchangePassengersParameters[size];
            }
        };

        /**
         * Reads in the same order as writeToParcel: traveller names, count, passenger names.
         */
        private ExchangePassengersParameters(Parcel source, ClassLoader loader) {
            this.travellerNames = Collections.unmodifiableList(source.createStringArrayList());
            this.passengerCount = source.readInt();
            this.passengerNames = Collections.unmodifiableList(source.createStringArrayList());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(travellerNames);
            dest.writeInt(passengerCount);
            dest.writeStringList(passengerNames);
        }

        public boolean hasAllPassengers() {
            // With 3 passenger rows but only 2 passenger IDs found, this is false.
            return passengerCount == travellerNames.size();
        }

        public boolean containsTraveller(String traveller) {
            // Matches against the values collected by load, which are passenger_id values.
            return travellerNames.contains(traveller);
        }
    }

    public final Station outward;

    public final Station inward;

    public final DateComponents outwardDate;

    public final DateComponents inwardDate;
    public final boolean hasInward;

    public final ExchangePassengersParameters passengers;

    /**
     * Stations, outward date and passengers go through checkNotNull; inwardDate may be null, and
     * hasInward tells whether an inward folder was found.
     */
    private ExchangeParameters(Station outward, Station inward, DateComponents outwardDate,
                              DateComponents inwardDate, boolean hasInward, ExchangePassengersParameters passengers) {
        this.outward = ObjectUtils.checkNotNull(outward);
        this.inward = ObjectUtils.checkNotNull(inward);
        this.outwardDate = ObjectUtils.checkNotNull(outwardDate);
        this.inwardDate = inwardDate;
        this.hasInward = hasInward;
        this.passengers = ObjectUtils.checkNotNull(passengers);
    }

    public boolean isPassengersComplete() {
        return this.passengers.hasAllPassengers();
    }

    /**
     * Creates an {@link com.raldatra.android.model.ExchangeParameters} instance.
     *
     * @param context The base context.
     * @param pnrId   The initial PNR identifier.
     *
     * @return The new instance, or {@code null} if the PNR is unavailable.
     */
    public static ExchangeParameters load(Context context, String pnrId) {
        final ContentResolver resolver = context.getContentResolver();

        // One row per traveller per folder, ordered by direction and then by traveller name within
        // each folder.
        Cursor cursor = resolver.query(ProviderContract.Pnrs.forId(pnrId), ExchangeQuery.PROJECTION, null, null, ExchangeQuery.SORT_ORDER);
        try {
            if (CursorUtils.isEmpty(cursor)) {
                return null;
            }

            int passengerCount;
            List<String> travellerNames = new ArrayList<>();
            List<String> passengerNames = new ArrayList<>();

            // Read the stations and dates of the folders
            Station outwardStation = null;
            Station inwardStation = null;
            DateComponents outwardDate = null;
            DateComponents inwardDate = null;
            boolean hasInward = false;

            SectionCursor cob = new SectionCursor(cursor, 1);

            while (cob.moveToNext()) {
                // The direction column is read by name, not by index.
                Direction direction = CursorUtils.getDirection(cob, "folder_direction");
                switch (direction) {
                    case OUTWARD:
                        outwardStation = new Station();
                        // Both stations come from the outward folder: its departure becomes
                        // outwardStation and its arrival becomes inwardStation; an inward folder
                        // adds only its date.
                        outwardStation.id = cob.getString(ExchangeQuery.OUTWARD_DEPARTURE_STATION_ID);
                        outwardStation.info = cob.getString(ExchangeQuery.OUTWARD_DEPARTURE_STATION_INFO);
                        outwardStation.name = cob.getString(ExchangeQuery.OUTWARD_DEPARTURE_STATION_NAME);
                        outwardStation.slug = cob.getString(ExchangeQuery.OUTWARD_DEPARTURE_STATION_SLUG);

                        inwardStation = new Station();
                        inwardStation.id = cob.getString(ExchangeQuery.OUTWARD_ARRIVAL_STATION_ID);
                        inwardStation.info = cob.getString(ExchangeQuery.OUTWARD_ARRIVAL_STATION_INFO);
                        inwardStation.name = cob.getString(ExchangeQuery.OUTWARD_ARRIVAL_STATION_NAME);
                        inwardStation.slug = cob.getString(ExchangeQuery.OUTWARD_ARRIVAL_STATION_SLUG);

                        ZonedInstant zonedInstant = CursorUtils.getZonedInstant(cob, ExchangeQuery.FOLDER_DEPARTURE_DATE, ExchangeQuery.FOLDER_DEPARTURE_TIMEZONE);
                        // The zone offset is added to the instant before splitting it into
                        // components, so an offset of one hour shifts the instant by 3,600,000 ms.
                        outwardDate = DateComponents.fromMillis(zonedInstant.millis + zonedInstant.offset);
                        break;
                    case INWARD:
                        ZonedInstant zonedInstant2 = CursorUtils.getZonedInstant(cob, ExchangeQuery.FOLDER_DEPARTURE_DATE, ExchangeQuery.FOLDER_DEPARTURE_TIMEZONE);
                        inwardDate = DateComponents.fromMillis(zonedInstant2.millis + zonedInstant2.offset);
                        // Without an inward folder, inwardDate stays null and hasInward false;
                        // without an outward folder, null stations reach the constructor.
                        hasInward = true;
                        break;
                    default:
                        break;
                }
            }

            // Read the passengers of the first group
            cob.moveToFirst();
            List<String> travellerIds = Collections.emptyList();

            Cursor passengers = cob.getSectionCursor();

            try {
                // The passenger count is the number of rows in that one section.
                passengerCount = passengers.getCount();

                CursorQuery mapper = CursorQuery.from(passengers);
                passengerNames.addAll(mapper.map(NAME_MAPPER));
                // These traveller IDs become the IN selection of the second query.
                travellerIds = mapper.getStrings(ExchangeQuery.TRAVELLER_ID);
            } finally {
                CursorUtils.close(passengers);
            }

            // Retrieve the passenger ids of these travellers

            Cursor travellers = resolver.query(ProviderContract.Travellers.travellersUri, TravellerQuery.PROJECTION,
                    SqlUtils.inSelection("traveller_id", travellerIds), null, "traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC");

            // A null cursor leaves that list empty, so hasAllPassengers holds only when the count
            // is also zero.
            if (travellers != null) {
                try {
                    // Column 1 of TravellerQuery.PROJECTION is passenger_id, so travellerNames
                    // gets the non-null passenger IDs of those travellers, not names.
                    travellerNames.addAll(CursorQuery.from(travellers).filter(1, CursorPredicate.IS_NOT_NULL).getStrings(1));
                } finally {
                    CursorUtils.close(travellers);
                }
            }

            return new ExchangeParameters(outwardStation, inwardStation, outwardDate, inwardDate, hasInward,
                    new ExchangePassengersParameters(travellerNames, passengerCount, passengerNames));
        } finally {
            // Closes the PNR cursor on every path, the early null return included.
            CursorUtils.close(cursor);
        }
    }

    private static final CursorMapper<String> NAME_MAPPER = new CursorMapper<String>() {
        @Override
        public String map(Cursor cursor) {
            // Joins the first and last name columns of one passenger row through NameFormatter.
            return NameFormatter.format(cursor.getString(ExchangeQuery.PASSENGER_FIRST_NAME), cursor.getString(ExchangeQuery.PASSENGER_LAST_NAME));
        }
    };

    private interface ExchangeQuery {
        String[] PROJECTION = {
                "pnr_id",
                "folder_id",
                "folder_arrival_station_id",
                "folder_arrival_station_info",
                "folder_arrival_station_name",
                "folder_arrival_station_slug",
                "folder_departure_date",
                "folder_departure_timezone",
                "folder_departure_station_id",
                "folder_departure_station_info",
                "folder_departure_station_name",
                "folder_departure_station_slug",
                "folder_direction",
                "traveller_id",
                "traveller_first_name",
                "traveller_last_name",
        };

        /**
         * Outward folders sort as 1 and inward as 2, so moveToFirst in load lands on the outward
         * folder; within a folder rows sort by first name with localized collation, then by
         * traveller ID.
         */
        String SORT_ORDER = "CASE folder_direction WHEN '" + Direction.toValue(Direction.OUTWARD) + "' THEN 1 WHEN '"
                + Direction.toValue(Direction.INWARD) + "' THEN 2 END ASC, traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC";

        // Indexes

        int OUTWARD_ARRIVAL_STATION_ID = 2;
        int OUTWARD_ARRIVAL_STATION_INFO = 3;
        int OUTWARD_ARRIVAL_STATION_NAME = 4;
        int OUTWARD_ARRIVAL_STATION_SLUG = 5;
        int FOLDER_DEPARTURE_DATE = 6;
        int FOLDER_DEPARTURE_TIMEZONE = 7;
        int OUTWARD_DEPARTURE_STATION_ID = 8;
        int OUTWARD_DEPARTURE_STATION_INFO = 9;
        int OUTWARD_DEPARTURE_STATION_NAME = 10;
        int OUTWARD_DEPARTURE_STATION_SLUG = 11;
        /**
         * Each index is that column's position in PROJECTION; pnr_id, folder_id and
         * folder_direction have no index constant here.
         */
        int TRAVELLER_ID = 13;
        int PASSENGER_FIRST_NAME = 14;
        int PASSENGER_LAST_NAME = 15;
    }

    private interface TravellerQuery {
        String[] PROJECTION = {
                "traveller_id",
                "passenger_id",
        };
    }
}
