/*
 * Maps an order between its Gson-annotated JSON form and a database row with order_-prefixed
 * columns; fromCursor reads back the columns that toContentValues writes. The payment date is
 * split into a millis column and an offset column and rebuilt from both. Gender and status are
 * stored as their serialized string values. The pnr_ids list exists only in the JSON form.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.date.ZonedInstant;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * An order.
 */
public final class Order extends BaseModel implements ContentValuesSource {
    @SerializedName("email")
    public String email;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("gender")
    public Gender gender;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("payment_date")
    public ZonedInstant paymentDate;

    @SerializedName("status")
    public OrderStatus status;

    @SerializedName("third_party_id")
    public String thirdPartyId;

    @SerializedName("pnr_ids")
    public List<String> pnrIds;

    public static String formatReference(String reference) {
        // Locale.ROOT keeps the upper-casing independent of the device language. A null reference
        // throws here.
        String upperCaseReference = reference.toUpperCase(Locale.ROOT);
        return StringUtils.insertSeparator(upperCaseReference, "-", 4);
    }

    public static Order fromCursor(Cursor cursor) {
        Order order = new Order();
        order.id = CursorUtils.getString(cursor, "order_id");
        order.email = CursorUtils.getString(cursor, "order_email");
        order.firstName = CursorUtils.getString(cursor, "order_first_name");
        order.gender = Gender.fromValue(CursorUtils.getString(cursor, "order_gender"));
        order.lastName = CursorUtils.getString(cursor, "order_last_name");
        order.paymentDate = CursorUtils.getZonedInstant(cursor, "order_payment_date", "order_payment_timezone");
        order.status = OrderStatus.fromWireValue(CursorUtils.getString(cursor, "order_status"));
        order.thirdPartyId = CursorUtils.getString(cursor, "order_third_party_id");
        // PNR IDs are not stored in the database.
        return order;
    }

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        ContentValues row = new ContentValues();
        row.put("order_id", id);
        row.put("order_email", email);
        row.put("order_first_name", firstName);
        row.put("order_gender", Gender.toValue(gender));
        row.put("order_last_name", lastName);
        // When paymentDate is null, both the date column and the timezone column get null, so the
        // two are absent together.
        row.put("order_payment_date", paymentDate != null ? paymentDate.millis : null);
        row.put("order_payment_timezone", paymentDate != null ? paymentDate.offset : null);
        row.put("order_status", OrderStatus.toWireValue(status));
        row.put("order_third_party_id", thirdPartyId);
        return row;
    }

    /**
     * Order status.
     */
    public enum OrderStatus {
        @SerializedName("booked")   BOOKED,
        @SerializedName("paid")     PAID;

        private static final EnumSerializedNames<OrderStatus> converter = EnumSerializedNames.of(OrderStatus.class);

        public static OrderStatus fromWireValue(String value) {
            // fromCursor uses this to turn the stored order_status string back into a constant.
            return converter.fromSerializedName(value);
        }

        public static String toWireValue(OrderStatus status) {
            return converter.toSerializedName(status);
        }

        public String getWireValue() {
            // Instance form of toWireValue, for callers that already hold a status.
            return converter.toSerializedName(this);
        }
    }
}
