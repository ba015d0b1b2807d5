/*
 * Checks JourneyTrackerEligibility, which accepts a segment only when it is a train, its carrier
 * is in the whitelist, and its departure falls on today's date by the system clock. Departure
 * instants are built from the current time with the default zone's offset, so "today" matches the
 * device's local day.
 */
package com.raldatra.android.feature.journey_tracker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.date.SystemClock2;
import com.raldatra.android.util.date.ZonedInstant;

import org.junit.Test;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class JourneyTrackerEligibilityTest {

    @Test
    public void onlyTodaysTrainsOfAListedCarrierAreTracked() {
        // The whitelist is a comma-separated string. The CFF case relies on the space after the
        // comma not stopping the second entry from matching.
        JourneyTrackerEligibility eligibility = new JourneyTrackerEligibility(
                new CarrierWhitelist("sncf, cff"), new DepartureTimeChecker(new SystemClock2()));
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        ZonedInstant now = ZonedInstant.of(System.currentTimeMillis(), offset);
        ZonedInstant inTwoDays = ZonedInstant.of(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2), offset);

        assertTrue(eligibility.isTrainEligible(TransportType.TRAIN, Carrier.CFF, now));
        // Two days ahead is outside today at any hour, so the result does not depend on when the
        // test runs.
        assertFalse(eligibility.isTrainEligible(TransportType.TRAIN, Carrier.CFF, inTwoDays));
        // Each remaining case changes one input from the accepted one: a coach, a carrier missing
        // from the list, or a null carrier, which is refused rather than raising an error.
        assertFalse(eligibility.isTrainEligible(TransportType.COACH, Carrier.CFF, now));
        assertFalse(eligibility.isTrainEligible(TransportType.TRAIN, Carrier.ALSA, now));
        assertFalse(eligibility.isTrainEligible(TransportType.TRAIN, null, now));
    }
}
