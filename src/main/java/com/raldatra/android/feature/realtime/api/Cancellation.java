/*
 * Gson model for a service's cancellation status, read from the isCancelled and reasonText keys.
 */
package com.raldatra.android.feature.realtime.api;

public class Cancellation {
    @com.google.gson.annotations.SerializedName("isCancelled")
    public boolean cancelled;

    @com.google.gson.annotations.SerializedName("reasonText")
    public String reasonText;
}
