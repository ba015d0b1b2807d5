/*
 * Booking result that holds the shared booking collections plus a book object linking the new
 * booking to its order id and PNR ids.
 */
package com.raldatra.android.http.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The response class for booking.
 */
public final class BookResponse extends BookingBaseResponse {

    @SerializedName("book")
    public BookInfo book;

    public static class BookInfo {
        @SerializedName("id")
        public String id;
        @SerializedName("order_id")
        public String orderId;
        @SerializedName("pnr_ids")
        public List<String> pnrIds;

    }

}
