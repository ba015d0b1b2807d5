/*
 * Gson body for a disruption lookup, sent as a trains array of TrainRef entries.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisruptionRequest {

    @SerializedName("trains")
    public final List<TrainRef> trains;

    public DisruptionRequest(List<TrainRef> trains) {
        this.trains = trains;
    }
}
