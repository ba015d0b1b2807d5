package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Price;
import com.google.gson.annotations.SerializedName;

/**
 * The response class for the cancel booking endpoint.
 */
public class CancelBookingResponse extends BookingBaseResponse {

    /**
     * Adds the cancellation price on top of the booking lists inherited from the base.
     */
    @SerializedName("cancellation")
    public Price cancellation;

}
