/*
 * Wraps the single passenger object returned under the passenger key.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Passenger;
import com.google.gson.annotations.SerializedName;

public final class PassengerResponse extends BaseResponse {

    @SerializedName("passenger")
    public Passenger passenger;

}
