/*
 * Models an identification document held by a passenger or user, parsed from JSON and stored in a
 * local table. fromCursor and toFilteredContentValues share the same column names, so a document
 * written by one can be read back by the other. toContentValues writes every column, nulls
 * included, while the filtered form with forAnyField false writes only non-null fields and leaves
 * the other columns unchanged on update. The nested enum maps each document type to its wire name
 * and a label, and the copy constructor duplicates all stored fields.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;

public class IdentificationDocument extends BaseModel implements ContentValuesSource {

    @SerializedName("address_id")
    public String addressId;

    @SerializedName("card_id")
    public String cardId;

    @SerializedName("country")
    public String country;

    @SerializedName("issuing_country")
    public String issuingCountry;

    @SerializedName("nationality")
    public String nationality;

    @SerializedName("expiration_date")
    public DateComponents expirationDate;

    @SerializedName("number")
    public String number;

    @SerializedName("passenger_id")
    public String passengerId;

    @SerializedName("type")
    public IdentificationDocumentType type;

    @SerializedName("user_id")
    public String userId;

    /**
     * An explicit no-argument constructor is needed because the copy constructor is declared, and
     * fromCursor relies on it.
     */
    public IdentificationDocument() {

    }

    public static final Mapper<IdentificationDocument, IdentificationDocumentType> TYPE_GETTER = new Mapper<IdentificationDocument, IdentificationDocumentType>() {
        @Override
        public IdentificationDocumentType apply(IdentificationDocument identificationDocument) {
            return identificationDocument.type;
        }
    };

    public static IdentificationDocument fromCursor(Cursor cursor) {
        IdentificationDocument identificationDocument = new IdentificationDocument();
        identificationDocument.id = CursorUtils.getString(cursor, "identification_document_id");
        identificationDocument.addressId = CursorUtils.getString(cursor, "identification_document_address_id");
        identificationDocument.cardId = CursorUtils.getString(cursor, "identification_document_card_id");
        identificationDocument.country = CursorUtils.getString(cursor, "identification_document_country");
        identificationDocument.issuingCountry = CursorUtils.getString(cursor, "identification_document_issuing_country");
        identificationDocument.nationality = CursorUtils.getString(cursor, "identification_document_nationality");
        // The expiration date is stored as millis and rebuilt here as date components, matching
        // the toMillis conversion used when writing.
        identificationDocument.expirationDate = CursorUtils.getDateComponents(cursor, "identification_document_expiration_date");
        identificationDocument.number = CursorUtils.getString(cursor, "identification_document_number");
        identificationDocument.passengerId = CursorUtils.getString(cursor, "identification_document_passenger_id");
        // The type column holds the wire name written through IdentificationDocumentType.toValue,
        // so the two conversions must agree.
        identificationDocument.type = IdentificationDocumentType.fromValue(CursorUtils.getString(cursor, "identification_document_type"));
        identificationDocument.userId = CursorUtils.getString(cursor, "identification_document_user_id");
        return identificationDocument;
    }

    @Override
    public ContentValues toContentValues(boolean forInsertion) {
        // Passing true for forAnyField writes every column, so any field that is null overwrites
        // whatever the row held before.
        return toFilteredContentValues(forInsertion, true);
    }

    /**
     * Only the document's own content counts, not its links or ids. A document with just
     * passengerId and userId set therefore returns false.
     */
    public boolean hasAnyField() {
        return country != null || issuingCountry != null || nationality != null || expirationDate != null
                || number != null || type != null;
    }

    public ContentValues toFilteredContentValues(boolean forInsertion, boolean forAnyField) {
        ContentValues values = new ContentValues();

        // Each column follows the same rule: it is always written when forAnyField is true, and
        // otherwise only when its field is non-null. For example, a document with only id and
        // number set, passed with false, yields two entries.
        if (forAnyField || id != null) {
            values.put("identification_document_id", id);
        }

        if (forAnyField || addressId != null) {
            values.put("identification_document_address_id", addressId);
        }

        if (forAnyField || cardId != null) {
            values.put("identification_document_card_id", cardId);
        }

        if (forAnyField || country != null) {
            values.put("identification_document_country", country);
        }

        if (forAnyField || issuingCountry != null) {
            values.put("identification_document_issuing_country", issuingCountry);
        }

        if (forAnyField || nationality != null) {
            values.put("identification_document_nationality", nationality);
        }

        if (forAnyField || expirationDate != null) {
            // Converts the date only when present, so with forAnyField true and no date the column
            // is written as null rather than throwing.
            Long expirationDateMillis = expirationDate != null ? expirationDate.toMillis() : null;
            values.put("identification_document_expiration_date", expirationDateMillis);
        }

        if (forAnyField || number != null) {
            values.put("identification_document_number", number);
        }

        if (forAnyField || passengerId != null) {
            values.put("identification_document_passenger_id", passengerId);
        }

        if (forAnyField || type != null) {
            values.put("identification_document_type", IdentificationDocumentType.toValue(type));
        }

        if (forAnyField || userId != null) {
            values.put("identification_document_user_id", userId);
        }
        return values;
    }

    /**
     * Copies references, so the copy and the source share the same DateComponents instance.
     */
    public IdentificationDocument(IdentificationDocument other) {
        this.id = other.id;
        this.addressId = other.addressId;
        this.cardId = other.cardId;
        this.country = other.country;
        this.issuingCountry = other.issuingCountry;
        this.nationality = other.nationality;
        this.expirationDate = other.expirationDate;
        this.number = other.number;
        this.passengerId = other.passengerId;
        this.type = other.type;
        this.userId = other.userId;
    }

    /**
     * Accepted document types, each with a wire name and a label resource; the JSON parsing in
     * DocumentTypeLabel and the stored type column both use these wire names.
     */
    public enum IdentificationDocumentType {
        @SerializedName("bahn_card")
        BAHN_CARD(R.string.data_identificationDocument_bahnCard),

        @SerializedName("bahn_bonus_card")
        BAHN_BONUS_CARD(R.string.data_identificationDocument_bahnBonusCard),

        @SerializedName("credit_card")
        CREDIT_CARD(R.string.data_identificationDocument_creditCard),

        @SerializedName("driving_licence")
        DRIVING_LICENSE(R.string.data_identificationDocument_drivingLicence),

        @SerializedName("identity_card")
        IDENTITY_CARD(R.string.data_identificationDocument_identityCard),

        @SerializedName("passport")
        PASSPORT(R.string.data_identificationDocument_passport);

        public static IdentificationDocumentType fromValue(String value) {
            return serializer.fromSerializedName(value);
        }

        public static String toValue(IdentificationDocumentType value) {
            return serializer.toSerializedName(value);
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }

        private final int labelResId;

        private static final EnumSerializedNames<IdentificationDocumentType> serializer =
                EnumSerializedNames.of(IdentificationDocumentType.class);

        IdentificationDocumentType(int labelResId) {
            this.labelResId = labelResId;
        }

        /**
         * Mapper wrappers around fromValue and toValue, so stream code can convert lists of wire
         * names and types.
         */
        public static final Mapper<String, IdentificationDocumentType> FROM_RAW_FUNCTION = new Mapper<String, IdentificationDocumentType>() {
            @Override
            public IdentificationDocumentType apply(String s) {
                return IdentificationDocumentType.fromValue(s);
            }
        };

        public static final Mapper<IdentificationDocumentType, String> TO_RAW_FUNCTION = new Mapper<IdentificationDocumentType, String>() {
            @Override
            public String apply(IdentificationDocumentType s) {
                return IdentificationDocumentType.toValue(s);
            }
        };
    }
}
