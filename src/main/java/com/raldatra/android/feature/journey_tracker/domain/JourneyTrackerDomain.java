/*
 * Describes a whole journey by its scheduled departure and arrival times and its ordered legs,
 * with value equality and a derived total duration.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import com.raldatra.android.util.date.ZonedInstant;

import java.util.Collections;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class JourneyTrackerDomain {

    public final ZonedInstant scheduledDepartureTime;

    public final ZonedInstant scheduledArrivalTime;

    public final List<JourneyLegDomain> legs;

    public JourneyTrackerDomain(ZonedInstant scheduledDepartureTime, ZonedInstant scheduledArrivalTime, List<JourneyLegDomain> legs) {
        this.scheduledDepartureTime = scheduledDepartureTime;
        this.scheduledArrivalTime = scheduledArrivalTime;
        // unmodifiableList blocks adding or removing legs through this object but wraps rather
        // than copies. Later changes to the caller's list still show through, and the legs
        // themselves stay mutable.
        this.legs = Collections.unmodifiableList(legs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        JourneyTrackerDomain that = (JourneyTrackerDomain) o;

        // Departure time is compared without a null check, so equals and hashCode expect it to be
        // non-null; arrival time may be null.
        if (!scheduledDepartureTime.equals(that.scheduledDepartureTime)) {
            return false;
        }
        if (scheduledArrivalTime != null ? !scheduledArrivalTime.equals(that.scheduledArrivalTime) : that.scheduledArrivalTime != null) {
            return false;
        }
        return legs.equals(that.legs);

    }

    @Override
    public int hashCode() {
        int result = scheduledDepartureTime.hashCode();
        result = 31 * result + (scheduledArrivalTime != null ? scheduledArrivalTime.hashCode() : 0);
        result = 31 * result + legs.hashCode();
        return result;
    }

    /**
     * With no arrival time the duration is 0; otherwise it is whatever ZonedInstant.minus returns
     * for arrival minus departure.
     */
    public long getTotalDurationInMinutes() {
        if(scheduledArrivalTime != null) {
            return scheduledArrivalTime.minus(scheduledDepartureTime);
        }
        return 0;
    }

}
