/*
 * Maps a postal address between Gson JSON, a database Cursor row and ContentValues, using the same
 * address_-prefixed column names for reading and writing. fromCursor fills id and the five address
 * fields. buildContentValues writes them back, either in full or as a partial update.
 * toContentValues always takes the full path.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.google.gson.annotations.SerializedName;

public class Address2 extends BaseModel implements ContentValuesSource {

    @SerializedName("country")
    public String country;

    @SerializedName("locality")
    public String locality;

    @SerializedName("postcode")
    public String postcode;

    @SerializedName("region")
    public String region;

    @SerializedName("identification_document_id")
    public String identificationDocumentId;

    @SerializedName("street")
    public String street;

    public Address2() {
    }

    /**
     * Reads the address_ columns of the cursor's current row, so the cursor must already be
     * positioned on a row; identificationDocumentId is not read here.
     */
    public static Address2 fromCursor(Cursor cursor) {
        final Address2 address2 = new Address2();
        address2.id = CursorUtils.getString(cursor, "address_id");
        address2.country = CursorUtils.getString(cursor, "address_country");
        address2.locality = CursorUtils.getString(cursor, "address_locality");
        address2.postcode = CursorUtils.getString(cursor, "address_postcode");
        address2.region = CursorUtils.getString(cursor, "address_region");
        address2.street = CursorUtils.getString(cursor, "address_street");
        return address2;
    }

    @Override
    public ContentValues toContentValues(boolean isNew) {
        // replaceAll is true here, so all six columns are written and null fields overwrite stored
        // values with SQL NULL.
        return buildContentValues(isNew, true);
    }

    /**
     * Only the five address fields count; id is ignored, so an address holding only an id returns
     * false.
     */
    public boolean hasAnyField() {
        return country != null || locality != null || postcode != null || region != null || street != null;
    }

    /**
     * With replaceAll false only non-null fields are put, which leaves the other columns untouched
     * on update. isNew does not change the result.
     */
    public ContentValues buildContentValues(boolean isNew, boolean replaceAll) {
        final ContentValues values = new ContentValues();
        // Example: with replaceAll false, id null and country "FR", the result holds only
        // address_country.
        if (replaceAll || id != null) {
            values.put("address_id", id);
        }
        if (replaceAll || country != null) {
            values.put("address_country", country);
        }
        if (replaceAll || locality != null) {
            values.put("address_locality", locality);
        }
        if (replaceAll || postcode != null) {
            values.put("address_postcode", postcode);
        }
        if (replaceAll || region != null) {
            values.put("address_region", region);
        }
        if (replaceAll || street != null) {
            values.put("address_street", street);
        }
        return values;
    }

    /**
     * Copies id and the five address fields. The String references are shared, which is fine
     * because Strings are immutable.
     */
    public Address2(Address2 source) {
        this.id = source.id;
        this.country = source.country;
        this.locality = source.locality;
        this.postcode = source.postcode;
        this.region = source.region;
        this.street = source.street;
    }
}
