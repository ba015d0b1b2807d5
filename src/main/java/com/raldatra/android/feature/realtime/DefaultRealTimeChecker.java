/*
 * Decides, with a clock that works in explicit offsets, whether a trip start falls inside a
 * configurable look-ahead window and whether a folder's trip is currently under way.
 */
package com.raldatra.android.feature.realtime;

import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.concurrent.TimeUnit;

public class DefaultRealTimeChecker implements RealTimeChecker {

    private final ZonedClock dateConverter;

    public DefaultRealTimeChecker(ZonedClock dateConverter) {
        this.dateConverter = dateConverter;
    }

    @Override
    public boolean isWithinWindow(ZonedInstant start) {
        ZonedInstant now = dateConverter.now(start.offset);
        long threshold = TimeUnit.HOURS.toMillis(LeanplumVariables.disruptionsHourWindow);

        // The comparison is strict. With a 3-hour window and now at 10:00, a start at 12:59 passes
        // and one at 13:00 fails. Any start already in the past also passes.
        return start.isBefore(ZonedInstant.of(now.millis + threshold, start.offset));
    }

    @Override
    public boolean isEligible(Folder folder) {
        return dateConverter.isInPast(folder.departureDate) && !dateConverter.isInPast(folder.arrivalDate);
    }
}
