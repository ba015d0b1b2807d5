/*
 * Booking response that also carries the exchange object returned under the exchange key.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Exchange;
import com.google.gson.annotations.SerializedName;

public final class ExchangeResponse extends BookingBaseResponse {

    @SerializedName("exchange")
    public Exchange exchange;

}
