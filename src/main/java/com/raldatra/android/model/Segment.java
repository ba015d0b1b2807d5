/*
 * Immutable leg of a journey holding a station, a train number, a vehicle type and a document
 * rule, plus an arrival date. The arrival date is rebuilt from its milliseconds in the constructor
 * and again in getArrivalDate, rather than stored or returned as passed. A null date stays null.
 */
package com.raldatra.android.model;

import com.raldatra.android.http.model.Country;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.util.date.DateComponents;

public final class Segment {
    public final Country station;
    public final String trainNumber;
    public final IdentificationDocument.IdentificationDocumentType vehicleType;
    public final CarrierDocumentRule service;

    private final DateComponents arrivalDate;

    public Segment(Country station, DateComponents arrivalDate, String trainNumber,
            IdentificationDocument.IdentificationDocumentType vehicleType, CarrierDocumentRule service) {
        this.station = station;
        this.arrivalDate = arrivalDate != null ? DateComponents.fromMillis(arrivalDate.toMillis()) : null;
        this.trainNumber = trainNumber;
        this.vehicleType = vehicleType;
        this.service = service;
    }

    public DateComponents getArrivalDate() {
        return arrivalDate != null ? DateComponents.fromMillis(arrivalDate.toMillis()) : null;
    }
}
