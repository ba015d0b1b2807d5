/*
 * Serves read-only station suggestions from a SQLite database that is built from a bundled JSON
 * station list when the database is created or upgraded. Only one URI path is matched. query first
 * checks that count_limit is the only query parameter, then picks the view for the device locale
 * on every call. It runs the caller's projection, selection and sort through a strict
 * SQLiteQueryBuilder with a shared projection map. The resulting cursor is capped by count_limit
 * when that is positive and watches the contract's suggestions URI, while delete, insert and
 * update always throw.
 */
package com.raldatra.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.R;
import com.raldatra.android.content.ContentProviderBase;
import com.raldatra.android.content.ImmutableStringMap;
import com.raldatra.android.content.UriParameters;
import com.raldatra.android.database.DatabaseOpenHelper;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.Locales.LocaleConstants;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.SetUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class SuggestionsProvider extends ContentProviderBase {

    private static final String TAG = Logger.truncateTag("SuggestionsProvider");
    /**
     * Match code -1 means no match; the single registered path, station_suggestions, yields 100,
     * which both query and getType switch on.
     */
    static final UriMatcher uriMatcher = new UriMatcher(-1);

    /**
     * Query parameter names accepted by validateParameters; a request with any other name fails.
     */
    private static final Set<String> allowedParameters;
    private static final ImmutableStringMap baseProjection;
    /**
     * Built from every entry of baseProjection and handed to the query builder, so it sets which
     * column names a caller may ask for.
     */
    private static final ImmutableStringMap projectionMap;

    /**
     * Specify the most adequate database table depending on the current system's locale
     */
    private enum SuggestionsViewLocale {
        DE(LocaleConstants.GERMAN, "StationSuggestionsDeView"),
        EN(LocaleConstants.ENGLISH, "StationSuggestionsEnView"),
        ES(LocaleConstants.SPANISH, "StationSuggestionsEsView"),
        FR(LocaleConstants.FRENCH, "StationSuggestionsFrView"),
        IT(LocaleConstants.ITALIAN, "StationSuggestionsItView"),
        CS(LocaleConstants.CZECH, "StationSuggestionsCsView"),
        PT_PT(LocaleConstants.PORTUGUESE_PORTUGAL, "StationSuggestionsPtView"),
        PT(LocaleConstants.PORTUGUESE, "StationSuggestionsPtView"),
        DA(LocaleConstants.DANISH, "StationSuggestionsDaView"),
        NB(LocaleConstants.NORWEGIAN_BOKMAL, "StationSuggestionsNbView"),
        NL(LocaleConstants.DUTCH, "StationSuggestionsNlView"),
        PL(LocaleConstants.POLISH, "StationSuggestionsPlView"),
        SV(LocaleConstants.SWEDISH, "StationSuggestionsSvView"),
        ZH(LocaleConstants.CHINESE, "StationSuggestionsZhView");

        /**
         * Compared with equals in forContext, so it has to match the system Locale in every field,
         * not only in its language.
         */
        private final Locale locale;
        public final String viewName;

        SuggestionsViewLocale(Locale locale, String viewName) {
            this.locale = ObjectUtils.checkNotNullObject(locale);
            this.viewName = ObjectUtils.checkNotNullObject(viewName);
        }

        /**
         * @param context will be used to find the device Locale
         * @return the view matching the Locale of the system or {@link #EN} if none matches.
         */
        public static SuggestionsViewLocale forContext(Context context) {
            Locale systemLocale = LocaleUtils.getLocale(context);

            // Constants are tried in declaration order and the first equal one wins, so PT_PT and
            // PT both lead to the Portuguese view; Locale.equals also compares country, script and
            // variant, so a locale that differs from every constant in any of these falls back to
            // EN.
            for (SuggestionsViewLocale locale : SuggestionsViewLocale.values()) {
                if (locale.locale.equals(systemLocale)) {
                    return locale;
                }
            }

            return EN;
        }
    }

    static {
        uriMatcher.addURI(SuggestionsContract.suggestionsAuthority, "station_suggestions", 100);

        allowedParameters = SetUtils.newHashSet(new String[]{"count_limit"});

        // This is the base mapping for all station columns
        baseProjection = ImmutableStringMap.builder()
                .add("id")
                .add("info")
                .add("is_sellable")
                .add("latitude")
                .add("longitude")
                .add("name")
                .add("normalized_name")
                .add("normalized_info")
                .add("parent_id")
                .add("parent_name")
                .add("parent_slug")
                .add("slug")
                .add("suggestion_score")
                .add("realtime_enabled_carriers")
                .add("country")
                .build();
        projectionMap = ImmutableStringMap.builder().addAll(baseProjection).build();
    }

    /**
     * Passes no grouping, having clause or explicit limit, which leaves queryInternal to take the
     * limit from the URI.
     */
    private Cursor queryWithBuilder(final Uri uri, SQLiteDatabase readableDatabase, SQLiteQueryBuilder queryBuilder,
                                    final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return queryInternal(uri, readableDatabase, queryBuilder, projection, selection, selectionArgs, sortOrder, null, null, null);
    }

    private Cursor queryInternal(Uri uri, SQLiteDatabase readableDatabase, SQLiteQueryBuilder queryBuilder,
                                 String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String having, String limit) {
        // An explicit limit wins; otherwise count_limit is used, so ?count_limit=20 gives LIMIT
        // 20, while 0, a negative number or an absent parameter (read as -1) leaves the result
        // unlimited.
        if (TextUtils.isEmpty(limit)) {
            final int limitValue = UriParameters.getIntParam(uri, "count_limit", -1);
            if (limitValue > 0) {
                limit = Integer.toString(limitValue);
            }
        }

        // Strict mode makes the builder check the caller-supplied selection before the query runs.
        queryBuilder.setStrict(true);
        Cursor cursor = queryBuilder.query(readableDatabase, projection, selection, selectionArgs, null, null, sortOrder, limit);
        if (cursor != null) {
            final ContentResolver contentResolver = getResolver();
            // Without a resolver the cursor is returned as it is and gets no change notifications.
            if (contentResolver != null) {
                cursor.setNotificationUri(contentResolver, SuggestionsContract.suggestionsUri);
            }
        }

        return cursor;
    }

    private void validateParameters(final Uri uri) {
        for (final String param : uri.getQueryParameterNames()) {
            if (!allowedParameters.contains(param)) {
                throw new IllegalArgumentException("Invalid URI parameter: " + param);
            }
        }
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(final Context context) {
        // A database stored with a lower version than 8701 goes through onUpgrade, which rebuilds
        // the data from the bundled list.
        return new DatabaseOpenHelper(context,
                "suggestions.db",
                null, 8701) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createStations(context, db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The suggestions are read-only data shipped with the app: rebuild them.
                db.execSQL("DROP TABLE IF EXISTS Stations");
                // createStations drops and recreates its views itself, so only the table has to be
                // dropped here.
                createStations(context, db);
            }
        };
    }

    /**
     * Builds the Stations table from the bundled station list (R.raw.seed_stations) and one view
     * per locale of {@link SuggestionsViewLocale}, whose info falls back to English.
     */
    private static void createStations(Context context, SQLiteDatabase db) {
        // Only these five languages get their own columns; each adds info_xx and
        // normalized_info_xx, so the table gets ten extra TEXT columns.
        final String[] languages = {"de", "en", "es", "fr", "it"};
        StringBuilder columns = new StringBuilder();
        for (String language : languages) {
            columns.append(", info_").append(language).append(" TEXT, normalized_info_").append(language).append(" TEXT");
        }
        db.execSQL("CREATE TABLE Stations (id TEXT PRIMARY KEY, name TEXT, normalized_name TEXT, slug TEXT, parent_id TEXT,"
                + " is_sellable INTEGER, latitude REAL, longitude REAL, suggestion_score REAL, realtime_enabled_carriers TEXT,"
                + " country TEXT" + columns + ")");
        for (SuggestionsViewLocale locale : SuggestionsViewLocale.values()) {
            // The language is the first two letters of the constant name: DE gives "de", while
            // PT_PT gives "pt", which has no column and falls back to "en", as CS, PT, DA, NB, NL,
            // PL, SV and ZH do.
            String language = locale.name().substring(0, 2).toLowerCase(Locale.ROOT);
            if (!Arrays.asList(languages).contains(language)) {
                language = "en";
            }
            // Needed because CREATE VIEW fails on an existing view: PT_PT and PT share
            // StationSuggestionsPtView, and on upgrade the views outlive the dropped table.
            db.execSQL("DROP VIEW IF EXISTS " + locale.viewName);
            // COALESCE takes the English text when the localized column is NULL; the self LEFT
            // JOIN keeps stations without a parent, whose parent_name and parent_slug are then
            // NULL.
            db.execSQL("CREATE VIEW " + locale.viewName + " AS SELECT s.id AS id,"
                    + " COALESCE(s.info_" + language + ", s.info_en) AS info,"
                    + " COALESCE(s.normalized_info_" + language + ", s.normalized_info_en) AS normalized_info,"
                    + " s.is_sellable AS is_sellable, s.latitude AS latitude, s.longitude AS longitude, s.name AS name,"
                    + " s.normalized_name AS normalized_name, s.parent_id AS parent_id, p.name AS parent_name,"
                    + " p.slug AS parent_slug, s.slug AS slug, s.suggestion_score AS suggestion_score,"
                    + " s.realtime_enabled_carriers AS realtime_enabled_carriers, s.country AS country"
                    + " FROM Stations s LEFT JOIN Stations p ON s.parent_id = p.id");
        }

        JsonArray stations;
        // The raw resource is read as UTF-8 and closed by try-with-resources; a read failure
        // becomes an IllegalStateException, which ends table creation.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.seed_stations), StandardCharsets.UTF_8)) {
            stations = new Gson().fromJson(reader, JsonArray.class);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the station list", e);
        }
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            ContentValues values = new ContentValues();
            values.put("id", string(station, "id"));
            values.put("name", string(station, "name"));
            values.put("normalized_name", SuggestionsContract.StationSuggestions.normalize(string(station, "name")));
            values.put("slug", string(station, "slug"));
            values.put("parent_id", string(station, "parent_id"));
            // A missing is_sellable counts as not sellable and is stored as 0, while true is
            // stored as 1.
            values.put("is_sellable", station.has("is_sellable") && station.get("is_sellable").getAsBoolean() ? 1 : 0);
            // Coordinates and score come in as text; the REAL column affinity makes SQLite store
            // numeric text such as "48.85" as a number.
            values.put("latitude", string(station, "latitude"));
            values.put("longitude", string(station, "longitude"));
            values.put("suggestion_score", string(station, "score"));
            values.put("country", string(station, "country"));
            // The station's network, whose live departures the realtime server gives.
            values.put("realtime_enabled_carriers", string(station, "carrier"));
            for (String language : languages) {
                String info = string(station, "info_" + language);
                values.put("info_" + language, info);
                values.put("normalized_info_" + language, SuggestionsContract.StationSuggestions.normalize(info));
            }
            // insertOrThrow raises SQLException on failure, for example on a second station with
            // the same id, which breaks the PRIMARY KEY.
            db.insertOrThrow("Stations", null, values);
        }
    }

    /**
     * Returns null for an absent member or JSON null; a primitive comes back as text, so the
     * number 12 gives "12".
     */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean notifyChange) {
        // Every write entry point throws, so through this provider the table can only be read.
        throw new UnsupportedOperationException(SuggestionsProvider.class.getSimpleName() + " is readonly");
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues contentValues, boolean notifyChange) {
        throw new UnsupportedOperationException(SuggestionsProvider.class.getSimpleName() + " is readonly");
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/vnd.raldatra.stations";
        }

        throw new UnknownUriException(uri);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean notifyChange) {
        throw new UnsupportedOperationException(SuggestionsProvider.class.getSimpleName() + " is readonly");
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Checked first, so a request with an unknown parameter such as ?limit=5 fails before the
        // database is opened.
        validateParameters(uri);

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final SQLiteDatabase readableDatabase = getOpenHelper().getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case 100:
                // The view is chosen per query, so a change of device locale takes effect on the
                // next query without rebuilding the database.
                queryBuilder.setTables(SuggestionsViewLocale.forContext(getContext()).viewName);
                queryBuilder.setProjectionMap(projectionMap);
                break;
            default:
                throw new UnknownUriException(uri);
        }

        return queryWithBuilder(uri, readableDatabase, queryBuilder, projection, selection, selectionArgs, sortOrder);
    }
}
