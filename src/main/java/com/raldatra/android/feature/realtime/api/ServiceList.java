/*
 * Gson model for a list of Service2 entries under the services key.
 */
package com.raldatra.android.feature.realtime.api;

import java.util.List;

public class ServiceList {
    @com.google.gson.annotations.SerializedName("services")
    public List<Service2> services;
}
