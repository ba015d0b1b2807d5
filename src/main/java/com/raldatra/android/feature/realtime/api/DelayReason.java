/*
 * Gson model holding the free-text reason given for a delay.
 */
package com.raldatra.android.feature.realtime.api;

public class DelayReason {
    @com.google.gson.annotations.SerializedName("reasonText")
    public String reasonText;
}
