/*
 * Loads one PNR's trip from the content provider into an immutable value holding stations, local
 * departure dates and a Travellers summary. load reads the folder rows sorted outward before
 * inward and walks them section by section to collect stations and dates. It then reads the
 * traveller rows of the first section and finally queries the travellers table for those ids. Each
 * cursor it uses is closed in a finally block. Travellers is Parcelable and compares how many
 * traveller rows the folder has with how many have a passenger id.
 */
package com.raldatra.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TripFolder {
    public final Station outward;
    public final Station inward;
    public final DateComponents outwardDate;
    public final DateComponents inwardDate;
    public final boolean hasInward;
    public final Travellers travellers;

    /**
     * Returns null when the folder query yields no rows. Otherwise an OUTWARD section must exist,
     * because the constructor checks the outward stations and date. An INWARD section only adds a
     * date and sets hasInward.
     */
    public static TripFolder load(Context context, String pnrId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                ProviderContract.Pnrs.tripsUri(pnrId),
                FolderQuery.PROJECTION,
                null, null,
                FolderQuery.SORT_ORDER
        );
        try {
            if (CursorUtils2.isEmpty(cursor)) {
                return null;
            }

            List<String> travellerNames = new ArrayList<String>();
            List<String> travellerIds;
            List<String> titles = new ArrayList<String>();

            Station outward = null;
            Station inward = null;
            DateComponents outwardDate = null;
            DateComponents inwardDate = null;
            boolean hasInward = false;

            // The section cursor is built over column index 1, which is folder_id in
            // FolderQuery.PROJECTION.
            SectionCursor sections = new SectionCursor(cursor, 1);
            while (sections.moveToNext()) {
                // Direction is read by column name rather than through a FolderQuery index.
                Direction direction = CursorUtils.getDirection(sections, "folder_direction");
                switch (direction) {
                case OUTWARD:
                    // Both stations come from the outward row: its departure station becomes
                    // outward and its arrival station becomes inward. Inward rows never set
                    // stations.
                    outward = new Station();
                    outward.id = sections.getString(FolderQuery.FOLDER_DEPARTURE_STATION_ID);
                    outward.info = sections.getString(FolderQuery.FOLDER_DEPARTURE_STATION_INFO);
                    outward.name = sections.getString(FolderQuery.FOLDER_DEPARTURE_STATION_NAME);
                    outward.slug = sections.getString(FolderQuery.FOLDER_DEPARTURE_STATION_SLUG);
                    inward = new Station();
                    inward.id = sections.getString(FolderQuery.FOLDER_ARRIVAL_STATION_ID);
                    inward.info = sections.getString(FolderQuery.FOLDER_ARRIVAL_STATION_INFO);
                    inward.name = sections.getString(FolderQuery.FOLDER_ARRIVAL_STATION_NAME);
                    inward.slug = sections.getString(FolderQuery.FOLDER_ARRIVAL_STATION_SLUG);

                    ZonedInstant instant = CursorUtils.getZonedInstant(
                            sections,
                            FolderQuery.FOLDER_DEPARTURE_DATE,
                            FolderQuery.FOLDER_DEPARTURE_TIMEZONE
                    );
                    // Adding the zone offset to the instant's millis gives the local clock time of
                    // departure, e.g. 09:00 with a +1 hour offset becomes 10:00.
                    outwardDate = DateComponents.fromMillis(instant.millis + instant.offset);
                    break;
                case INWARD:
                    instant = CursorUtils.getZonedInstant(
                            sections,
                            FolderQuery.FOLDER_DEPARTURE_DATE,
                            FolderQuery.FOLDER_DEPARTURE_TIMEZONE
                    );
                    // The inward date uses the inward folder's own departure columns.
                    inwardDate = DateComponents.fromMillis(instant.millis + instant.offset);
                    hasInward = true;
                    break;
                }
            }

            // Rewinds to the first section before reading traveller rows from it.
            sections.moveToFirst();
            int numTravellers = 0;
            travellerIds = Collections.emptyList();
            Cursor sectionCursor = sections.getSectionCursor();
            try {
                // numTravellers is the row count of that section, not a count of distinct
                // traveller ids.
                numTravellers = sectionCursor.getCount();
                CursorQuery cursorQuery = CursorQuery.of(sectionCursor);
                // titles receives one formatted first-and-last name per row, and travellerIds the
                // matching traveller_id values. Both are read before the section cursor is closed.
                titles.addAll(cursorQuery.map(TITLE_FORMATTER));

                travellerIds = cursorQuery.getStringColumn(FolderQuery.TRAVELLER_ID);
            } finally {
                CursorUtils2.closeQuietly(sectionCursor);
            }

            // Fetches only the travellers whose ids were collected, sorted by first name and then
            // by id. A null cursor leaves travellerNames empty.
            Cursor travellerCursor = resolver.query(
                    ProviderContract.Travellers.travellersUri,
                    TravellerQuery.PROJECTION,
                    SqlHelper.inClause("traveller_id", travellerIds),
                    null,
                    "traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC"
            );
            try {
                if (travellerCursor != null) {
                    CursorQuery travellers = CursorQuery.of(travellerCursor);
                    // Only non-null passenger_id values are kept, so travellerNames holds
                    // passenger ids. Its size is what isComplete compares with numTravellers.
                    List<String> filteredNames = travellers
                            .filter(TravellerQuery.PASSENGER_ID, CursorPredicate.IS_NOT_NULL)
                            .getStringColumn(TravellerQuery.PASSENGER_ID);
                    travellerNames.addAll(filteredNames);
                }
            } finally {
                CursorUtils2.closeQuietly(travellerCursor);
            }

            // The passenger ids go into names and the formatted titles go into ids.
            return new TripFolder(outward, inward, outwardDate, inwardDate, hasInward,
                    new Travellers(travellerNames, numTravellers, titles));
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }
    }

    private TripFolder(Station outward, Station inward, DateComponents outwardDate,
            DateComponents inwardDate, boolean hasInward, Travellers travellers) {

        // Outward station, inward station, outward date and travellers all go through
        // checkNotNullObject. inwardDate may stay null when there is no inward section.
        this.outward = ObjectUtils.checkNotNullObject(outward);
        this.inward = ObjectUtils.checkNotNullObject(inward);
        this.outwardDate = ObjectUtils.checkNotNullObject(outwardDate);
        this.inwardDate = inwardDate;
        this.hasInward = hasInward;
        this.travellers = ObjectUtils.checkNotNullObject(travellers);
    }

    public boolean hasTravellers() {
        return travellers.isComplete();
    }

    public static final class Travellers implements Parcelable {
        public static final DefaultLoaderCreator<Travellers> CREATOR = new DefaultLoaderCreator<Travellers>() {
            @Override
            public Travellers createFromParcel(Parcel source, ClassLoader loader) {
                return new Travellers(source, loader);
            }

            @Override
            public Travellers[] newArray(int size) {
                return new Travellers[size];
            }
        };

        public final List<String> names;

        /**
         * The number of travellers involved in the folder, e.g. 3.
         */
        public final int count;

        public final List<String> ids;

        public Travellers(List<String> names, int count, List<String> ids) {
            this.names = Collections.unmodifiableList(ObjectUtils.checkNotNullObject(names));
            this.count = count;
            this.ids = Collections.unmodifiableList(ObjectUtils.checkNotNullObject(ids));
        }

        private Travellers(Parcel in, ClassLoader loader) {
            // Reads in the same order writeToParcel writes: names, count, ids.
            names = Collections.unmodifiableList(in.createStringArrayList());
            count = in.readInt();
            ids = Collections.unmodifiableList(in.createStringArrayList());
        }

        /**
         * Example: a folder with 3 traveller rows, of which 2 have a passenger id, gives count 3
         * and 2 names, so the result is false.
         */
        public boolean isComplete() {
            return count == names.size();
        }

        public boolean containsName(String name) {
            return names.contains(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(names);
            dest.writeInt(count);
            dest.writeStringList(ids);
        }
    }

    private interface TravellerQuery {
        String[] PROJECTION = {
                "traveller_id",
                "passenger_id"
        };
        /**
         * Index 1 in PROJECTION, the passenger_id column.
         */
        int PASSENGER_ID = 1;
    }

    private interface FolderQuery {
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
         * Each index is the position of the same-named column in PROJECTION; positions 0, 1 and 12
         * have no constant here.
         */
        int FOLDER_ARRIVAL_STATION_ID = 2;
        int FOLDER_ARRIVAL_STATION_INFO = 3;
        int FOLDER_ARRIVAL_STATION_NAME = 4;
        int FOLDER_ARRIVAL_STATION_SLUG = 5;
        int FOLDER_DEPARTURE_DATE = 6;
        int FOLDER_DEPARTURE_TIMEZONE = 7;
        int FOLDER_DEPARTURE_STATION_ID = 8;
        int FOLDER_DEPARTURE_STATION_INFO = 9;
        int FOLDER_DEPARTURE_STATION_NAME = 10;
        int FOLDER_DEPARTURE_STATION_SLUG = 11;
        int TRAVELLER_ID = 13;
        int TRAVELLER_FIRST_NAME = 14;
        int TRAVELLER_LAST_NAME = 15;

        /**
         * Ranks outward folders 1 and inward folders 2 so outward rows come first, then orders
         * travellers by localized first name with traveller_id as a tiebreak. Other directions get
         * no rank.
         */
        String SORT_ORDER = "CASE folder_direction WHEN '"
                + Direction.toValue(Direction.OUTWARD)
                + "' THEN 1 WHEN '"
                + Direction.toValue(Direction.INWARD)
                + "' THEN 2 END ASC, traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC";
    }

    /**
     * Builds one title per traveller row by joining first and last name with Stations.joinWords.
     */
    private static final CursorMapper<? extends String> TITLE_FORMATTER = new CursorMapper<String>() {
        @Override
        public String map(Cursor cursor) {
            String firstName = cursor.getString(FolderQuery.TRAVELLER_FIRST_NAME);
            String lastName = cursor.getString(FolderQuery.TRAVELLER_LAST_NAME);
            return Stations.joinWords(firstName, lastName);
        }
    };
}
