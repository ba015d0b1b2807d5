/*
 * Holds one after-sales charge decoded from JSON and turns it into ContentValues under
 * after_sales_charge_ columns. isNew only controls whether the selection flag is initialised.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;

import com.raldatra.android.util.date.Instant;
import com.google.gson.annotations.SerializedName;

public final class AfterSalesCharge extends BaseModel implements ContentValuesSource {

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("currency")
    public String currency;

    @SerializedName("is_paid")
    public Boolean paid;

    @SerializedName("is_selected")
    public Boolean selected;

    @SerializedName("label")
    public String label;

    @SerializedName("published_at")
    public Instant publishedAt;

    @SerializedName("user_id")
    public String userId;

    public AfterSalesCharge() {
    }

    @Override
    public ContentValues toContentValues(boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("after_sales_charge_id", id);
        values.put("after_sales_charge_cents", cents);
        values.put("after_sales_charge_currency", currency);
        values.put("after_sales_charge_is_paid", paid);
        // is_selected is written only for new rows, always as false, so an update keeps whatever
        // selection is already stored; the selected field itself is never written.
        if (isNew) {
            values.put("after_sales_charge_is_selected", false);
        }
        values.put("after_sales_charge_label", label);
        // publishedAt is stored as its millis value; a null instant stays a null column.
        values.put("after_sales_charge_published_at", publishedAt != null ? publishedAt.millis : null);
        values.put("after_sales_charge_user_id", userId);
        return values;
    }
}
