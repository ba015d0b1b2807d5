/*
 * Holds a passenger's travel card as received over JSON and as stored in a database table whose
 * columns all carry a card_ prefix. fromCursor reads a row into a card, and toContentValues writes
 * one back under the same column names. create builds a new card from user input, with no id,
 * creation time, effective date or selection yet. isValid checks a date window against the current
 * clock, and hasData tells whether any descriptive field is set.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.Instant;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public final class TravelCard extends BaseModel implements ContentValuesSource {

    /**
     * Reads just the card_reference column of the cursor's current row, without building a
     * TravelCard.
     */
    public static final CursorMapper<String> referenceReader = new CursorMapper<String>() {
        @Override
        public String map(Cursor cursor) {
            return CursorUtils.getString(cursor, "card_reference");
        }
    };

    @SerializedName("client_side")
    public Boolean clientSide;

    @SerializedName("created_at")
    public Instant createdAt;

    @SerializedName("destination_id")
    public String destinationId;

    @SerializedName("effective_date")
    public DateComponents effectiveDate;

    @SerializedName("expiration_date")
    public DateComponents expirationDate;

    @SerializedName("identification_document_id")
    public String identificationDocumentId;

    @SerializedName("is_selected")
    public Boolean selected;

    @SerializedName("number")
    public String number;

    @SerializedName("origin_id")
    public String originId;

    @SerializedName("passenger_id")
    public String passengerId;

    @SerializedName("reference")
    public String reference;

    @SerializedName("via_id")
    public String viaId;

    public static TravelCard create(String number, DateComponents expirationDate, String reference, String originId,
                                    String destinationId, String viaId, String passengerId, Boolean clientSide) {

        TravelCard t = new TravelCard();
        t.number = number;
        t.expirationDate = expirationDate;
        t.reference = reference;
        t.originId = originId;
        t.destinationId = destinationId;
        t.viaId = viaId;
        t.passengerId = passengerId;
        // A null clientSide becomes false.
        t.clientSide = clientSide != null && clientSide;
        return t;
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned the cursor first. The
     * column names match the keys written by toContentValues, so a stored card reads back with the
     * same fields.
     */
    public static TravelCard fromCursor(Cursor cursor) {
        TravelCard t = new TravelCard();
        t.id = CursorUtils.getString(cursor, "card_id");
        t.createdAt = CursorUtils.getInstant(cursor, "card_created_at");
        t.destinationId = CursorUtils.getString(cursor, "card_destination_station_id");
        t.effectiveDate = CursorUtils.getDateComponents(cursor, "card_effective_date");
        t.expirationDate = CursorUtils.getDateComponents(cursor, "card_expiration_date");
        t.identificationDocumentId = CursorUtils.getString(cursor, "card_identification_document_id");
        t.selected = CursorUtils.getBoolean(cursor, "card_is_selected");
        t.number = CursorUtils.getString(cursor, "card_number");
        t.originId = CursorUtils.getString(cursor, "card_origin_station_id");
        t.passengerId = CursorUtils.getString(cursor, "card_passenger_id");
        t.reference = CursorUtils.getString(cursor, "card_reference");
        t.viaId = CursorUtils.getString(cursor, "card_via_station_id");
        t.clientSide = CursorUtils.getBoolean(cursor, "card_client_side");
        return t;
    }

    /**
     * Both arguments are epoch milliseconds compared against the system clock, and null means no
     * bound. The effective date must be strictly in the past, so a card whose effectiveDate equals
     * now is not yet valid. For expiry, with expirationDate = 1,000,000 the card stays valid while
     * now is below 1,000,000 + 86,400,000 = 87,400,000.
     */
    public static boolean isValid(Long effectiveDate, Long expirationDate) {
        long dateNow = System.currentTimeMillis();
        boolean effectiveDateOk = true;

        if (effectiveDate != null && effectiveDate >= dateNow) {
            effectiveDateOk = false;
        }
        // We keep the cards valid until the end of the day
        boolean expirationDateOk = expirationDate == null || (expirationDate + TimeUnit.DAYS.toMillis(1)) >
                dateNow;

        return effectiveDateOk && expirationDateOk;
    }

    @Override
    public ContentValues toContentValues(boolean shouldIncludeSelectedField) {
        // Passes true for shouldIncludeEmptyData, so every key is present in the map, including
        // those for null fields.
        return toContentValues(shouldIncludeSelectedField, true);
    }

    /**
     * Ignores id, identificationDocumentId, selected and clientSide, so a card with only those set
     * still counts as empty.
     */
    public boolean hasData() {
        return !(this.createdAt == null && this.destinationId == null && this.effectiveDate == null &&
                this.expirationDate == null && this.number == null && this.originId == null &&
                this.passengerId == null && this.reference == null && this.viaId == null);
    }

    /**
     * With shouldIncludeEmptyData false, a null field is left out of the map rather than written
     * as null, so an update with these values keeps the existing column value instead of clearing
     * it.
     */
    public ContentValues toContentValues(
            boolean shouldIncludeSelectedField, boolean shouldIncludeEmptyData) {
        final ContentValues values = new ContentValues();

        if (shouldIncludeEmptyData || id != null) {
            values.put("card_id", id);
        }
        if (shouldIncludeEmptyData || identificationDocumentId != null) {
            values.put("card_identification_document_id", identificationDocumentId);
        }
        // The selection column is written only when requested, so a save can leave the stored
        // selection unchanged.
        if (shouldIncludeSelectedField && (shouldIncludeEmptyData || selected != null)) {
            values.put("card_is_selected", selected);
        }

        if (shouldIncludeEmptyData || createdAt != null) {
            // Instants and date components are stored as epoch milliseconds; in full mode, a null
            // date becomes a null column.
            values.put("card_created_at", createdAt != null ? createdAt.millis : null);
        }

        if (shouldIncludeEmptyData || destinationId != null) {
            values.put("card_destination_station_id", destinationId);
        }

        if (shouldIncludeEmptyData || effectiveDate != null) {
            values.put("card_effective_date", effectiveDate != null ? effectiveDate.toMillis() : null);
        }
        if (shouldIncludeEmptyData || expirationDate != null) {
            values.put("card_expiration_date", expirationDate != null ? expirationDate.toMillis() : null);
        }
        if (shouldIncludeEmptyData || number != null) {
            values.put("card_number", number);
        }
        if (shouldIncludeEmptyData || originId != null) {
            values.put("card_origin_station_id", originId);
        }
        if (shouldIncludeEmptyData || passengerId != null) {
            values.put("card_passenger_id", passengerId);
        }
        if (shouldIncludeEmptyData || reference != null) {
            values.put("card_reference", reference);
        }
        if (shouldIncludeEmptyData || viaId != null) {
            values.put("card_via_station_id", viaId);
        }
        // Written only in full mode; as in create, a null clientSide is stored as false.
        if (shouldIncludeEmptyData) {
            values.put("card_client_side", this.clientSide != null && this.clientSide);
        }

        return values;
    }
}
