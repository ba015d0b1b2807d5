/*
 * Plain immutable holder: the constructor stores the train number, carrier name and departure in
 * public final fields without any checks, so nulls are kept as given.
 */
package com.raldatra.android.feature.journey_tracker.api;

import com.raldatra.android.util.date.ZonedInstant;

/**
 * Identifies one train service for the calling-pattern request: its number, its carrier and the
 * scheduled departure from the leg's origin.
 */
public class JourneyRequest {
    public final String trainNumber;
    public final String carrierName;
    public final ZonedInstant date;

    public JourneyRequest(String trainNumber, String carrierName, ZonedInstant date) {
        this.trainNumber = trainNumber;
        this.carrierName = carrierName;
        this.date = date;
    }
}
