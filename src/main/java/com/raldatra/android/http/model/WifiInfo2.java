/*
 * Gson model of Wi-Fi details: the value of the bar field, the network SSID, and URLs for a deep
 * link and a status check.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model representing the wifi informations.
 */
public final class WifiInfo2 {
    @SerializedName("bar")
    public String barName;
    @SerializedName("wifi_deeplink_url")
    public String wifiDeeplinkUrl;
    @SerializedName("wifi_status_url")
    public String wifiStatusUrl;
    @SerializedName("wifi_ssid")
    public String wifiSsid;
}
