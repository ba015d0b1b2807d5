/*
 * Gson model for a station, made of a code and a location string.
 */
package com.raldatra.android.feature.realtime.api;

public class Station {
    @com.google.gson.annotations.SerializedName("code")
    public String code;

    @com.google.gson.annotations.SerializedName("location")
    public String location;
}
