/*
 * Pairs a station id with its real-time details; items is wrapped in an unmodifiable view, so
 * callers cannot add or remove entries through it.
 */
package com.raldatra.android.feature.from_only.api;

import com.raldatra.android.feature.realtime.RealTimeDetails;

import java.util.Collections;
import java.util.List;

public class FromOnlyResponse {
    public final List<RealTimeDetails> items;

    public final String stationId;

    public FromOnlyResponse(String stationId, List<RealTimeDetails> items) {
        this.stationId = stationId;
        this.items = Collections.unmodifiableList(items);
    }
}
