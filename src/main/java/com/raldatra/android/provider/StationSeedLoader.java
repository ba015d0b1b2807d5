/*
 * Fills the Stations table from a JSON resource bundled with the app. readStations parses the
 * whole resource with Gson into StationSeed objects. insertStations then writes one row per object
 * through a single compiled statement. Each row stores a locale-chosen info text together with
 * normalized forms of that text and of the name. seed is the only entry point, and the Stations
 * table with these exact columns must exist before it runs.
 */
package com.raldatra.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raldatra.android.R;
import com.raldatra.android.util.IoUtils;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.Locales;
import com.raldatra.android.util.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

final class StationSeedLoader {
    private static final String seedName = Logger.truncateTag("StationsSeed");
    /**
     * The anonymous TypeToken keeps the generic List<StationSeed> type, so Gson builds StationSeed
     * instances instead of generic maps.
     */
    private static final Type stationListType = new TypeToken<List<StationSeed>>() {
    }.getType();

    private final Context context;

    public StationSeedLoader(final Context context) {
        this.context = context;
    }

    /**
     * SQLite has no boolean type, so true is stored as 1 and false as 0.
     */
    private static void bindBoolean(final SQLiteStatement stmt, final int index, final boolean value) {
        stmt.bindLong(index, value ? 1 : 0);
    }

    /**
     * Taking a boxed Double lets a missing JSON number reach the column as SQL NULL instead of
     * 0.0.
     */
    private static void bindNullableDouble(final SQLiteStatement stmt, final int index, final Double value) {
        if (value != null) {
            stmt.bindDouble(index, value);
        } else {
            stmt.bindNull(index);
        }
    }

    private static void bindNullableString(final SQLiteStatement stmt, final int index, final String value) {
        if (value != null) {
            stmt.bindString(index, value);
        } else {
            stmt.bindNull(index);
        }
    }

    /**
     * The statement is compiled once and reused for every station. A bind replaces the previous
     * value at its index, so all eleven indexes are bound on every pass and no value carries over
     * from the row before. Placeholder order follows the column list written here, where score
     * comes after slug, not the table's own column order. A repeated station_id replaces the
     * earlier row, through the UNIQUE ON CONFLICT REPLACE clause on the table.
     */
    private void insertStations(final SQLiteDatabase db, final List<StationSeed> stations) {
        final SQLiteStatement stmt = db.compileStatement(
                "INSERT INTO Stations (" +
                        "station_id, " +
                        "station_info, " +
                        "station_is_sellable, " +
                        "station_latitude, " +
                        "station_longitude, " +
                        "station_name, " +
                        "station_normalized_info, " +
                        "station_normalized_name, " +
                        "station_parent_id, " +
                        "station_slug, " +
                        "station_score" +
                        ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        );
        String info;

        for (final StationSeed s : stations) {
            // The info is resolved once per station and used for both the raw column and the
            // normalized column.
            info = s.localizedInfo(this.context);

            bindNullableString(stmt, 1, s.stationId);
            bindNullableString(stmt, 2, info);
            bindBoolean(stmt, 3, s.sellable);
            bindNullableDouble(stmt, 4, s.latitude);
            bindNullableDouble(stmt, 5, s.longitude);
            bindNullableString(stmt, 6, s.name);
            // normalize returns null or empty input unchanged, so a missing info or name also
            // leaves its normalized column NULL. A value like "Saint Étienne" is stored as "st
            // etienne".
            bindNullableString(stmt, 7, Suggestions2Contract.Stations.normalize(info));
            bindNullableString(stmt, 8, Suggestions2Contract.Stations.normalize(s.name));
            bindNullableString(stmt, 9, s.parentId);
            bindNullableString(stmt, 10, s.slug);
            bindNullableDouble(stmt, 11, s.score);

            stmt.executeInsert();
        }
    }

    /**
     * The finally block closes the reader even when Gson throws on malformed JSON, and that
     * exception still propagates to seed. The InputStreamReader has no explicit charset, so the
     * platform default is used for decoding.
     */
    private List<StationSeed> readStations() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            this.context.getResources().openRawResource(R.raw.seed_stations)
                    )
            );
            return new Gson().fromJson(reader, stationListType);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * No transaction is opened here, so the inserts run inside whatever transaction the caller
     * holds, such as the one SQLiteOpenHelper wraps around onCreate.
     */
    public void seed(final SQLiteDatabase db) {
        insertStations(db, readStations());
    }

    /**
     * Gson fills these fields by their SerializedName keys. Absent keys leave the object fields
     * null, while the primitive sellable defaults to false.
     */
    private static class StationSeed {

        @SerializedName("id")
        public String stationId;

        @SerializedName("name")
        public String name;

        @SerializedName("slug")
        public String slug;

        @SerializedName("parent_id")
        public String parentId;

        @SerializedName("is_sellable")
        public boolean sellable;

        @SerializedName("latitude")
        public Double latitude;

        @SerializedName("longitude")
        public Double longitude;

        @SerializedName("score")
        public Double score;

        @SerializedName("info_de")
        public String infoDe;

        @SerializedName("info_en")
        public String infoEn;

        @SerializedName("info_es")
        public String infoEs;

        @SerializedName("info_fr")
        public String infoFr;

        @SerializedName("info_it")
        public String infoIt;

        /**
         * Five locale constants are checked in order. Any other locale falls back to the English
         * text, so a Dutch device gets infoEn. If the chosen field is absent in the JSON, the
         * result is null.
         */
        private String localizedInfo(final Context context) {
            final Locale locale = LocaleUtils.getLocale(context);
            if (Locales.LOCALE_CONSTANTS.ENGLISH.equals(locale)) {
                return this.infoEn;
            } else if (Locales.LOCALE_CONSTANTS.FRENCH.equals(locale)) {
                return this.infoFr;
            } else if (Locales.LOCALE_CONSTANTS.GERMAN.equals(locale)) {
                return this.infoDe;
            } else if (Locales.LOCALE_CONSTANTS.ITALIAN.equals(locale)) {
                return this.infoIt;
            } else if (Locales.LOCALE_CONSTANTS.SPANISH.equals(locale)) {
                return this.infoEs;
            }
            return this.infoEn;
        }
    }
}
