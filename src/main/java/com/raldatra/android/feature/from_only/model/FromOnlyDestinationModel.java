/*
 * Destination entry holding a station id and a location, marked @Parcel so its wrapper can store
 * it in a Parcel.
 */
package com.raldatra.android.feature.from_only.model;

import org.parceler.Parcel;

@Parcel
public class FromOnlyDestinationModel {
    public String location;

    public String stationId;

    public FromOnlyDestinationModel(String stationId, String location) {
        this.stationId = stationId;
        this.location = location;
    }
}
