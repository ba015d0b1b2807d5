/*
 * Holds one leg of a journey: the train identity, origin and destination stops, carrier, brand,
 * transport type and provider name, saved and restored through its Parcelable wrapper. Only
 * destination is mutable, which lets the presenter replace it for legs that start and end at the
 * same station.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.TrainBrand;
import com.raldatra.android.http.model.TransportType;

import org.parceler.Parcel;

@Parcel
public class JourneyLegDomain {
    public final String trainNumber;
    public final String trainCompleteName;
    public final StopInfoDomain origin;
    public StopInfoDomain destination;
    public final Carrier carrier;
    public final TrainBrand brand;
    public final TransportType transportationMean;
    public final String serviceProviderName;

    public JourneyLegDomain(String trainNumber, String trainCompleteName, StopInfoDomain origin, StopInfoDomain destination, Carrier carrier, TrainBrand brand, TransportType transportationMean, String serviceProviderName) {
        this.trainNumber = trainNumber;
        this.trainCompleteName = trainCompleteName;
        this.origin = origin;
        this.destination = destination;
        this.carrier = carrier;
        this.brand = brand;
        this.transportationMean = transportationMean;
        this.serviceProviderName = serviceProviderName;
    }

    /**
     * Prefers the brand's colour icon. Without a brand it falls back to the carrier's detailed
     * icon, passing carrier through even when it is null.
     */
    public int getDetailedBrandLogo() {
        if (brand != null) {
            return brand.getColorIconRes();
        }
        return Carrier.getDetailedIconRes(carrier);
    }
}
