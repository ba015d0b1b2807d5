/*
 * Gson maps the lowercase wire strings to these four priority constants.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

public enum Priority {
    @SerializedName("high")   HIGH,
    @SerializedName("low")    LOW,
    @SerializedName("medium") MEDIUM,
    @SerializedName("stupid") STUPID
}
