/*
 * Holds a coupon that Gson parses from the JSON keys in its annotations, and turns it into
 * ContentValues for the local database. WELCOME_KINDS and welcomeFilter let a cursor scan pick out
 * coupons of the two welcome kinds.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Coupon extends BaseModel implements ContentValuesSource {

    public static final List<String> WELCOME_KINDS = ListUtils.unmodifiableListOf(new String[]{
            "ambassador_welcome",
            "referral_welcome"
    });

    public static final CursorPredicate welcomeFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int columnIndex) {
            // Matches the cursor's string exactly against WELCOME_KINDS, so a different case or a
            // null column never passes.
            return WELCOME_KINDS.contains(cursor.getString(columnIndex));
        }
    };

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("created_at")
    public Instant createdAt;

    @SerializedName("currency")
    public String currency;

    @SerializedName("expires_at")
    public Instant expiresAt;

    @SerializedName("is_selected")
    public Boolean isSelected;

    @SerializedName("kind")
    public String kind;

    @SerializedName("reference")
    public String reference;

    @SerializedName("user_id")
    public String userId;

    @Override
    public ContentValues toContentValues(boolean includeSelected) {
        final ContentValues values = new ContentValues();
        values.put("coupon_id", id);
        values.put("coupon_cents", cents);
        // Instants are stored as their millis, and a null instant gives a null column.
        values.put("coupon_created_at", (createdAt != null) ? createdAt.millis : null);
        values.put("coupon_currency", currency);
        values.put("coupon_expires_at", (expiresAt != null) ? expiresAt.millis : null);
        // With includeSelected the column is always written as false, not taken from isSelected,
        // so storing a coupon this way clears its selection.
        if (includeSelected) {
            values.put("coupon_is_selected", Boolean.FALSE);
        }
        values.put("coupon_kind", kind);
        values.put("coupon_reference", reference);
        values.put("coupon_user_id", userId);
        return values;
    }
}
