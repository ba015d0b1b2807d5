/*
 * Immutable Gson entry naming one train for the disruption request: carrier, number and a station
 * list, which DisruptionRequestBuilder fills with country code and time zone.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrainRef {
    @SerializedName("carrier")
    public final String carrier;

    @SerializedName("number")
    public final String number;

    @SerializedName("stations")
    public final List<String> stations;

    public TrainRef(String carrier, String number, List<String> stations) {
        this.carrier = carrier;
        this.number = number;
        this.stations = stations;
    }
}
