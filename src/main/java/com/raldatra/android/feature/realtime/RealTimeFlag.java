/*
 * Three real-time states, each read from and written as the name in its Gson annotation.
 */
package com.raldatra.android.feature.realtime;

import com.google.gson.annotations.SerializedName;

public enum RealTimeFlag {

    @SerializedName("Delayed") DELAYED,

    @SerializedName("Actual") ON_TIME,

    @SerializedName("Cancelled") CANCELLED,
}
