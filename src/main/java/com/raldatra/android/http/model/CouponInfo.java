/*
 * Holds a coupon as received in JSON and copies part of it to and from database rows in
 * cui_-prefixed columns. State and error come only from JSON: neither fromCursor nor
 * toContentValues handles them, so a coupon rebuilt from a cursor has a null state and isAvailable
 * returns false. AVAILABLE_FILTER wraps isAvailable as a Predicate for filtering coupon lists.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

/**
 * Represents general information related to a coupon.
 */
public final class CouponInfo extends BaseModel implements ContentValuesSource {

    @SerializedName("code")
    public String code;
    @SerializedName("state")
    private String state;
    @SerializedName("discount")
    public Integer discount;
    @SerializedName("label")
    public String label;
    @SerializedName("error")
    public String error;

    public static final Predicate<CouponInfo> AVAILABLE_FILTER = new Predicate<CouponInfo>() {
        @Override
        public boolean test(CouponInfo couponInfo) {
            return couponInfo.isAvailable();
        }
    };

    /**
     * @return A new instance of {@link CouponInfo} from the given cursor.
     */
    public static CouponInfo fromCursor(Cursor cursor) {
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.id = CursorUtils.getString(cursor, "cui_id");
        couponInfo.code = CursorUtils.getString(cursor, "cui_code");
        couponInfo.discount = CursorUtils.getInteger(cursor, "cui_discount");
        couponInfo.label = CursorUtils.getString(cursor, "cui_label");
        return couponInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentValues toContentValues(boolean allFields) {
        // Writes the same four columns that fromCursor reads, so a round trip through the database
        // keeps id, code, discount and label.
        ContentValues values = new ContentValues();
        values.put("cui_id", id);
        values.put("cui_code", code);
        values.put("cui_discount", discount);
        values.put("cui_label", label);
        return values;
    }

    public boolean isAvailable() {
        // The literal comes first, so a null state yields false instead of throwing.
        return "AVAILABLE".equals(state);
    }
}
