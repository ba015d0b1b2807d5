/*
 * Decides whether journey tracking applies by combining a carrier whitelist with a same-day
 * departure check. createDefault builds the whitelist from a Leanplum variable and bases the day
 * check on the system clock.
 */
package com.raldatra.android.feature.journey_tracker;

import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.date.SystemClock2;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.Collection;
import java.util.Collections;

public final class JourneyTrackerEligibility {

    private final CarrierWhitelist carrierWhitelist;
    private final DepartureTimeChecker departureTimeChecker;

    public JourneyTrackerEligibility(CarrierWhitelist carrierWhitelist, DepartureTimeChecker departureTimeChecker) {
        this.carrierWhitelist = carrierWhitelist;
        this.departureTimeChecker = departureTimeChecker;
    }

    public static JourneyTrackerEligibility createDefault() {
        return new JourneyTrackerEligibility(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated),
                new DepartureTimeChecker(new SystemClock2()));
    }

    /**
     * At least one carrier must be whitelisted and the departure must be today; the clock is not
     * consulted when no carrier matches.
     */
    public boolean isEligibleForCarriers(Collection<Carrier> carriers, ZonedInstant dateTime) {
        return carrierWhitelist.hasSupportedCarrier(carriers) &&
                departureTimeChecker.isDepartureToday(dateTime);
    }

    /**
     * A null carrier is skipped by the whitelist, so this returns false for it.
     */
    public boolean isCarrierSupported(Carrier carrier) {
        return carrierWhitelist.hasSupportedCarrier(Collections.singletonList(carrier));
    }


    /**
     * Only TRAIN legs with a non-null carrier go on to the carrier and today checks; for example,
     * a bus leg returns false at once.
     */
    public boolean isTrainEligible(
            TransportType transportationMean,
            Carrier carrier,
            ZonedInstant scheduledDepartureTime
    ) {
        return transportationMean == TransportType.TRAIN && carrier != null
                && isEligibleForCarriers(Collections.singletonList(carrier), scheduledDepartureTime);
    }
}
