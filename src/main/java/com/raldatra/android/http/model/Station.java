/*
 * Station record that can be filled by Gson from JSON or read from a database cursor, and written
 * back as ContentValues. Five public factories pass their own column names to one private reader.
 * This lets the same fields be read from folder or segment departure and arrival columns, or from
 * suggestion rows. toContentValues writes fixed station_ columns. getDisplayName chooses which
 * name to show.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.database.CursorUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Station extends BaseModel implements ContentValuesSource {

    @SerializedName("info")
    public String info;

    /**
     * Boxed, so the value can stay null when it is absent from the JSON or the row.
     */
    @SerializedName("is_sellable")
    public Boolean sellable;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("name")
    public String name;

    @SerializedName("parent_name")
    public String parentName;

    @SerializedName("parent_slug")
    public String parentSlug;

    /**
     * Kept as a String on every path; suggestion rows read it from suggestion_score.
     */
    @SerializedName("score")
    public String score;

    @SerializedName("slug")
    public String slug;

    @SerializedName("country")
    public String country;

    /**
     * Filled only from JSON; neither the cursor factories nor toContentValues touch it.
     */
    @SerializedName("address")
    public List<String> address;

    public Station() {
    }

    /**
     * Reads the named columns from the cursor's current row; the cursor must already be
     * positioned. The order of the parameters is the order of the field assignments below, so
     * callers must pass the names in exactly that order.
     */
    private static Station fromCursorColumns(
            Cursor cursor,
            String idColumn,
            String infoColumn,
            String isSellableColumn,
            String latitudeColumn,
            String longitudeColumn,
            String nameColumn,
            String parentNameColumn,
            String parentSlugColumn,
            String scoreColumn,
            String slugColumn,
            String countryColumn) {

        Station s = new Station();
        s.id = CursorUtils.getString(cursor, idColumn);
        s.info = CursorUtils.getString(cursor, infoColumn);
        // Booleans and doubles go through CursorUtils typed getters so they land in the boxed
        // fields.
        s.sellable = CursorUtils.getBoolean(cursor, isSellableColumn);
        s.latitude = CursorUtils.getDouble(cursor, latitudeColumn);
        s.longitude = CursorUtils.getDouble(cursor, longitudeColumn);
        s.name = CursorUtils.getString(cursor, nameColumn);
        s.parentName = CursorUtils.getString(cursor, parentNameColumn);
        s.parentSlug = CursorUtils.getString(cursor, parentSlugColumn);
        s.score = CursorUtils.getString(cursor, scoreColumn);
        s.slug = CursorUtils.getString(cursor, slugColumn);
        // The country field is read from the column named last, which is country_code for folder
        // and segment rows but plain country for suggestions.
        s.country = CursorUtils.getString(cursor, countryColumn);
        return s;
    }

    /**
     * Reads a station from folder_arrival_station_ columns, such as those of a joined query.
     */
    public static Station fromFolderArrivalCursor(Cursor cursor) {
        return fromCursorColumns(cursor,
                "folder_arrival_station_id",
                "folder_arrival_station_info",
                "folder_arrival_station_is_sellable",
                "folder_arrival_station_latitude",
                "folder_arrival_station_longitude",
                "folder_arrival_station_name",
                "folder_arrival_station_parent_name",
                "folder_arrival_station_parent_slug",
                "folder_arrival_station_score",
                "folder_arrival_station_slug",
                "folder_arrival_station_country_code");
    }

    /**
     * Same as above but for the folder_departure_station_ columns.
     */
    public static Station fromFolderDepartureCursor(Cursor cursor) {
        return fromCursorColumns(cursor,
                "folder_departure_station_id",
                "folder_departure_station_info",
                "folder_departure_station_is_sellable",
                "folder_departure_station_latitude",
                "folder_departure_station_longitude",
                "folder_departure_station_name",
                "folder_departure_station_parent_name",
                "folder_departure_station_parent_slug",
                "folder_departure_station_score",
                "folder_departure_station_slug",
                "folder_departure_station_country_code");
    }

    /**
     * Reads the segment_arrival_station_ columns.
     */
    public static Station fromSegmentArrivalCursor(Cursor cursor) {
        return fromCursorColumns(cursor,
                "segment_arrival_station_id",
                "segment_arrival_station_info",
                "segment_arrival_station_is_sellable",
                "segment_arrival_station_latitude",
                "segment_arrival_station_longitude",
                "segment_arrival_station_name",
                "segment_arrival_station_parent_name",
                "segment_arrival_station_parent_slug",
                "segment_arrival_station_score",
                "segment_arrival_station_slug",
                "segment_arrival_station_country_code");
    }

    /**
     * Reads the segment_departure_station_ columns.
     */
    public static Station fromSegmentDepartureCursor(Cursor cursor) {
        return fromCursorColumns(cursor,
                "segment_departure_station_id",
                "segment_departure_station_info",
                "segment_departure_station_is_sellable",
                "segment_departure_station_latitude",
                "segment_departure_station_longitude",
                "segment_departure_station_name",
                "segment_departure_station_parent_name",
                "segment_departure_station_parent_slug",
                "segment_departure_station_score",
                "segment_departure_station_slug",
                "segment_departure_station_country_code");
    }

    /**
     * Suggestion rows use unprefixed names, except the score, which comes from suggestion_score.
     */
    public static Station fromSuggestionCursor(Cursor cursor) {
        return fromCursorColumns(cursor,
                "id",
                "info",
                "is_sellable",
                "latitude",
                "longitude",
                "name",
                "parent_name",
                "parent_slug",
                "suggestion_score",
                "slug",
                "country");
    }

    /**
     * Writes every station_ column on each call, null values included, whatever isNew is. These
     * names differ from those the cursor factories read, so writing and reading go through
     * different column sets.
     */
    @Override
    public ContentValues toContentValues(boolean isNew) {
        final ContentValues values = new ContentValues();
        values.put("station_id", id);
        values.put("station_info", info);
        // A Boolean goes into ContentValues as is, and a null stays NULL.
        values.put("station_is_sellable", sellable);
        values.put("station_latitude", latitude);
        values.put("station_longitude", longitude);
        values.put("station_name", name);
        values.put("station_parent_name", parentName);
        values.put("station_parent_slug", parentSlug);
        values.put("station_slug", slug);
        values.put("station_score", score);
        values.put("station_country", country);
        return values;
    }

    /**
     * Gets the display name for this station.
     *
     * @return The station parent name if any, else the base name.
     */
    public String getDisplayName() {
        // Falls back to name when parentName is null or empty. For example, parentName "" and name
        // "X" gives "X"; if both are null the result is null.
        return !TextUtils.isEmpty(parentName) ? parentName : name;
    }
}
