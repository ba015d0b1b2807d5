/*
 * Checks CompanionQueryBuilder, which takes a query time and picks the companion rule active for a
 * train segment at that time, or the next instant at which that choice can change. segment(...)
 * builds a segment with fixed departure and arrival instants 120 minutes apart and an optional
 * real-time delay. activeAt runs the rule lookup at one instant. The expected windows are:
 * boarding from 20 minutes before departure until departure, then the trip until arrival, then 15
 * minutes after arrival, with no rule outside them.
 */
package com.raldatra.android.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.util.date.ZonedInstant;

import org.junit.Test;

/** When a trip's companion shows which notification, and when it wakes up next. */
public class CompanionRulesTest {

    private static final long MINUTE = 60_000L;
    /**
     * A fixed epoch-millisecond departure. Every time in the tests is an offset from it, and
     * ARRIVAL lies 120 minutes later.
     */
    private static final long DEPARTURE = 1_800_000_000_000L;
    private static final long ARRIVAL = DEPARTURE + 120 * MINUTE;

    private static TrainSegment segment(Long departureDelay, Long arrivalDelay) {
        TrainSegment segment = new TrainSegment();
        segment.departureDate = ZonedInstant.of(DEPARTURE, 3_600_000);
        segment.arrivalDate = ZonedInstant.of(ARRIVAL, 3_600_000);
        // A disruption is attached only when some delay is given. segment(null, null) therefore
        // has no real-time data, and the scheduled times alone decide the windows.
        if (departureDelay != null || arrivalDelay != null) {
            segment.disruption = new SegmentRealTime();
            segment.disruption.disruptionType = SegmentRealTime.DisruptionType.DELAY;
            segment.disruption.departureDelay = departureDelay;
            segment.disruption.arrivalDelay = arrivalDelay;
        }
        return segment;
    }

    private static CompanionRule activeAt(long time, TrainSegment segment) {
        return new CompanionQueryBuilder(time).findActiveRule(segment);
    }

    @Test
    public void boardingThenTripThenDisembarkationWindows() {
        TrainSegment segment = segment(null, null);
        // 21 minutes before departure is one minute outside the boarding window. That window opens
        // exactly at DEPARTURE - 20 minutes, and its start is inclusive.
        assertNull(activeAt(DEPARTURE - 21 * MINUTE, segment));
        assertTrue(activeAt(DEPARTURE - 20 * MINUTE, segment) instanceof DepartureNotificationRule);
        // Where windows meet, the one starting wins (the boarding one ends at departure).
        assertTrue(activeAt(DEPARTURE, segment) instanceof DefaultCompanionRule);
        assertTrue(activeAt(ARRIVAL - 1, segment) instanceof DefaultCompanionRule);
        // The arrival window is half-open: 14 minutes after arrival is inside it, while 15 minutes
        // is past its end and gives no rule.
        assertTrue(activeAt(ARRIVAL + 14 * MINUTE, segment) instanceof ArrivalNotificationRule);
        assertNull(activeAt(ARRIVAL + 15 * MINUTE, segment));
    }

    @Test
    public void delaysMoveTheWindowsAndOnlyADelayCounts() {
        // Delays move the edges. With a 10-minute departure delay, boarding ends at DEPARTURE + 10
        // min, so +5 min is still boarding. With a 30-minute arrival delay, the trip lasts until
        // ARRIVAL + 30 min and the arrival window until ARRIVAL + 45 min, so +20 is in the trip
        // and +44 is in arrival.
        TrainSegment delayed = segment(10 * MINUTE, 30 * MINUTE);
        assertTrue(activeAt(DEPARTURE + 5 * MINUTE, delayed) instanceof DepartureNotificationRule);
        assertTrue(activeAt(ARRIVAL + 20 * MINUTE, delayed) instanceof DefaultCompanionRule);
        assertTrue(activeAt(ARRIVAL + 44 * MINUTE, delayed) instanceof ArrivalNotificationRule);

        TrainSegment cancelled = segment(10 * MINUTE, null);
        // The same 10-minute departure delay is ignored under the CANCELLATION type, so DEPARTURE
        // + 5 min falls in the trip window, as it would with no delay.
        cancelled.disruption.disruptionType = SegmentRealTime.DisruptionType.CANCELLATION;
        assertTrue(activeAt(DEPARTURE + 5 * MINUTE, cancelled) instanceof DefaultCompanionRule);
    }

    @Test
    public void nextWakeUpIsTheNearestWindowEdgeAfterNow() {
        TrainSegment segment = segment(null, null);
        // findBoundaries returns the first window edge strictly after the query time, or null once
        // none is left. From 0 that is the boarding start. From the boarding start it is
        // departure. From departure it is arrival. From arrival it is the end of the arrival
        // window.
        assertEquals(Long.valueOf(DEPARTURE - 20 * MINUTE), new CompanionQueryBuilder(0).findBoundaries(segment));
        assertEquals(Long.valueOf(DEPARTURE), new CompanionQueryBuilder(DEPARTURE - 20 * MINUTE).findBoundaries(segment));
        assertEquals(Long.valueOf(ARRIVAL), new CompanionQueryBuilder(DEPARTURE).findBoundaries(segment));
        assertEquals(Long.valueOf(ARRIVAL + 15 * MINUTE), new CompanionQueryBuilder(ARRIVAL).findBoundaries(segment));
        assertNull(new CompanionQueryBuilder(ARRIVAL + 15 * MINUTE).findBoundaries(segment));
    }
}
