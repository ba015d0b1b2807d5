/*
 * Live status of one travel segment: arrival and departure platforms, delays, cause codes, a
 * digest and the disruption type. Gson fills it from JSON, and it is stored in
 * "segment_real_time_" columns. Two cursor readers share one column-driven reader and differ only
 * in where the digest comes from. Cause codes become localized text by looking up a string
 * resource built from the code. equals and hashCode cover all eight fields, so instances compare
 * by value.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.content.res.ResourceStrings;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.SecondsTypeAdapter;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public final class SegmentRealTime implements ContentValuesSource {

    /**
     * Converts the column's API string and accepts only rows marked as cancellations; delayed and
     * on-time rows are rejected.
     */
    public static final CursorPredicate cancellationFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor pCursor, int pColumn) {
            return DisruptionType.fromApiValue(CursorUtils.getString(pCursor, pColumn)) == DisruptionType.CANCELLATION;
        }
    };

    public enum DisruptionType {
        @SerializedName("cancellation")
        CANCELLATION,

        @SerializedName("delay")
        DELAY,

        /**
         * The API calls the on-time state "actual", and that string is what gets stored and
         * parsed.
         */
        @SerializedName("actual")
        ON_TIME;

        private static final EnumSerializedNames<DisruptionType> apiValues = EnumSerializedNames.of(DisruptionType.class);

        public static DisruptionType fromApiValue(String value) {
            return apiValues.fromSerializedName(value);
        }

        public static String toApiValue(DisruptionType t) {
            return apiValues.toSerializedName(t);
        }
    }

    @SerializedName("arrival_cause")
    public String arrivalCause;

    /**
     * The JSON form of this delay is converted by SecondsTypeAdapter rather than Gson's default
     * number handling. The same applies to departureDelay.
     */
    @JsonAdapter(SecondsTypeAdapter.class)
    @SerializedName("arrival_delay")
    public Long arrivalDelay;

    @SerializedName("arrival_platform")
    public String arrivalPlatform;

    @SerializedName("departure_cause")
    public String departureCause;

    @JsonAdapter(SecondsTypeAdapter.class)
    @SerializedName("departure_delay")
    public Long departureDelay;

    @SerializedName("departure_platform")
    public String departurePlatform;

    @SerializedName("digest")
    public String digest;

    /**
     * Stored in the database as its API string through DisruptionType.toApiValue.
     */
    @SerializedName("disruption_type")
    public DisruptionType disruptionType;

    /**
     * Takes every column name as a parameter so both public readers reuse one mapping. Delays are
     * read as Long, keeping the field types used by toContentValues.
     */
    private static SegmentRealTime fromCursorColumns(Cursor pCursor, String arrivalCauseColumn, String arrivalDelayColumn,
            String arrivalPlatformColumn, String departureCauseColumn, String departureDelayColumn,
            String departurePlatformColumn, String digestColumn, String disruptionTypeColumn) {
        final SegmentRealTime rt = new SegmentRealTime();
        rt.arrivalCause = CursorUtils.getString(pCursor, arrivalCauseColumn);
        rt.arrivalDelay = CursorUtils.getLong(pCursor, arrivalDelayColumn);
        rt.arrivalPlatform = CursorUtils.getString(pCursor, arrivalPlatformColumn);
        rt.departureCause = CursorUtils.getString(pCursor, departureCauseColumn);
        rt.departureDelay = CursorUtils.getLong(pCursor, departureDelayColumn);
        rt.departurePlatform = CursorUtils.getString(pCursor, departurePlatformColumn);
        rt.digest = CursorUtils.getString(pCursor, digestColumn);
        rt.disruptionType = DisruptionType.fromApiValue(CursorUtils.getString(pCursor, disruptionTypeColumn));
        return rt;
    }

    public SegmentRealTime() {
    }

    /**
     * Reads the digest from segment_digest rather than the real-time digest column, for cursors
     * whose segment row carries it.
     */
    public static SegmentRealTime fromCursor(Cursor pCursor) {
        return fromCursorColumns(pCursor, "segment_real_time_arrival_cause", "segment_real_time_arrival_delay",
                "segment_real_time_arrival_platform", "segment_real_time_departure_cause",
                "segment_real_time_departure_delay", "segment_real_time_departure_platform",
                "segment_digest", "segment_real_time_disruption_type");
    }

    /**
     * Uses exactly the column names toContentValues writes, so it is the direct reverse of that
     * method.
     */
    public static SegmentRealTime fromRealTimeCursor(Cursor pCursor) {
        return fromCursorColumns(pCursor, "segment_real_time_arrival_cause", "segment_real_time_arrival_delay",
                "segment_real_time_arrival_platform", "segment_real_time_departure_cause",
                "segment_real_time_departure_delay", "segment_real_time_departure_platform",
                "segment_real_time_digest", "segment_real_time_disruption_type");
    }

    /**
     * Returns null for a null or empty cause. Otherwise it prefixes "data_disruptions_" to the
     * StringUtils.toResourceKey form of the cause, giving a string resource name.
     */
    private static String getDisruptionKey(String cause) {
        String key = null;
        if (!TextUtils.isEmpty(cause)) {
            key = "data_disruptions_" + StringUtils.toResourceKey(cause);
        }
        return key;
    }

    /**
     * pUpdate is not read, and every field, null ones included, is put.
     */
    @Override
    public ContentValues toContentValues(boolean pUpdate) {
        final ContentValues values = new ContentValues();
        values.put("segment_real_time_arrival_cause", arrivalCause);
        values.put("segment_real_time_arrival_delay", arrivalDelay);
        values.put("segment_real_time_arrival_platform", arrivalPlatform);
        values.put("segment_real_time_departure_cause", departureCause);
        values.put("segment_real_time_departure_delay", departureDelay);
        values.put("segment_real_time_departure_platform", departurePlatform);
        values.put("segment_real_time_digest", digest);
        values.put("segment_real_time_disruption_type", DisruptionType.toApiValue(disruptionType));
        return values;
    }

    /**
     * Resolves the arrival cause through a resource-name lookup. A missing cause gives a null key,
     * as getDisruptionKey shows.
     */
    public String getArrivalCauseText(Context context) {
        return ResourceStrings.getStringByName(context, getDisruptionKey(arrivalCause));
    }

    /**
     * Same lookup as getArrivalCauseText, applied to departureCause.
     */
    public String getDepartureCauseText(Context context) {
        return ResourceStrings.getStringByName(context, getDisruptionKey(departureCause));
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // The exact class check, together with the final class, means only another SegmentRealTime
        // can be equal.
        if (object == null || getClass() != object.getClass()) return false;

        final SegmentRealTime that = (SegmentRealTime) object;

        if (arrivalCause != null ? !arrivalCause.equals(that.arrivalCause) : that.arrivalCause != null) return false;
        if (arrivalDelay != null ? !arrivalDelay.equals(that.arrivalDelay) : that.arrivalDelay != null) return false;
        if (arrivalPlatform != null ? !arrivalPlatform.equals(that.arrivalPlatform) : that.arrivalPlatform != null)
            return false;
        if (departureCause != null ? !departureCause.equals(that.departureCause) : that.departureCause != null)
            return false;
        if (departureDelay != null ? !departureDelay.equals(that.departureDelay) : that.departureDelay != null)
            return false;
        if (departurePlatform != null ? !departurePlatform.equals(that.departurePlatform) : that.departurePlatform != null)
            return false;
        if (digest != null ? !digest.equals(that.digest) : that.digest != null) return false;
        // Enum constants are singletons, so reference comparison is enough here.
        return disruptionType == that.disruptionType;
    }

    /**
     * Standard 31-multiplier hash over the same fields equals compares, so equal objects always
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = arrivalCause != null ? arrivalCause.hashCode() : 0;
        result = 31 * result + (arrivalDelay != null ? arrivalDelay.hashCode() : 0);
        result = 31 * result + (arrivalPlatform != null ? arrivalPlatform.hashCode() : 0);
        result = 31 * result + (departureCause != null ? departureCause.hashCode() : 0);
        result = 31 * result + (departureDelay != null ? departureDelay.hashCode() : 0);
        result = 31 * result + (departurePlatform != null ? departurePlatform.hashCode() : 0);
        result = 31 * result + (digest != null ? digest.hashCode() : 0);
        // Hashes the disruption type's API string rather than the enum's identity hash, so the
        // value does not change from one process run to the next.
        result = 31 * result + (disruptionType != null ? DisruptionType.toApiValue(disruptionType).hashCode() : 0);
        return result;
    }
}
