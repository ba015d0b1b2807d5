/*
 * Presentation model for one service at a station, carrying its flag name, scheduled and real
 * times, text fields and destinations, with checks that parse the flag back into a RealTimeFlag.
 */
package com.raldatra.android.feature.from_only.model;

import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class FromOnlyItemModel {
    public String disruptionDescription;

   public List<FromOnlyDestinationModel> destinations;

    public String flag;

    public String platform;

   public ZonedInstant realTime;

    public ZonedInstant scheduledTime;

    public String serviceIdentifier;

    public String serviceName;

    public String serviceOperator;

    public String stationId;

    /**
     * flag must name a RealTimeFlag constant; any other string, including null, makes valueOf
     * throw instead of returning false.
     */
    public boolean isCancelled() {
        return RealTimeFlag.CANCELLED.equals(RealTimeFlag.valueOf(flag));
    }

    /**
     * Needs both the DELAYED flag and a real time, so a delayed entry without a real time reports
     * false.
     */
    public boolean isDelayed() {
        return RealTimeFlag.DELAYED.equals(RealTimeFlag.valueOf(flag)) && realTime != null;
    }

    public boolean isOnTime() {
        return RealTimeFlag.ON_TIME.equals(RealTimeFlag.valueOf(flag));
    }

    /**
     * Returns false whenever no real time is present, whatever the flag says.
     */
    public boolean isRealTimeInTheFuture() {
        return (realTime != null) && realTime.isInFuture();
    }

    /**
     * Arguments are stored as given, with the serviceId parameter filling serviceIdentifier; the
     * destinations list is kept by reference, not copied.
     */
    public FromOnlyItemModel(String stationId, String flag, ZonedInstant scheduledTime, ZonedInstant realTime, String platform, String disruptionDescription, String serviceOperator, List<FromOnlyDestinationModel> destinations, String serviceId, String serviceName) {
        this.stationId = stationId;
        this.flag = flag;
        this.scheduledTime = scheduledTime;
        this.realTime = realTime;
        this.platform = platform;
        this.disruptionDescription = disruptionDescription;
        this.serviceOperator = serviceOperator;
        this.destinations = destinations;
        this.serviceIdentifier = serviceId;
        this.serviceName = serviceName;
    }
}
