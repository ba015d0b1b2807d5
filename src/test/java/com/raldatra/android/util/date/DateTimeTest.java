/*
 * Checks the app's date types. ZonedInstant keeps both the instant and the offset it was written
 * with. Instant and DateComponents drop precision, and day comparison uses each value's own
 * offset.
 */
package com.raldatra.android.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    @Test
    public void parsesApiTimesWithTheirOffsets() {
        ZonedInstant paris = ZonedInstant.parse("2017-06-20T10:30:00+02:00");
        ZonedInstant utc = ZonedInstant.parse("2017-06-20T08:30:00Z");
        assertEquals(utc.millis, paris.millis);
        // Offsets are in milliseconds, so +02:00 is 2 × 3,600,000 = 7,200,000.
        assertEquals(2 * 3_600_000, paris.offset);
        assertEquals(0, utc.offset);
        assertEquals(Instant.parse3("2017-06-20T08:30:00Z").millis, paris.millis);
        // Formatting in the stored offset gives back the parsed text, not the UTC form.
        assertEquals("2017-06-20T10:30:00+02:00", paris.formatInOffset());
    }

    @Test
    public void comparesDaysInTheirOwnZones() {
        // 23:30 in Paris and 00:30 the next day in Moscow are one instant on two days.
        ZonedInstant paris = ZonedInstant.parse("2017-06-20T23:30:00+02:00");
        ZonedInstant moscow = ZonedInstant.parse("2017-06-21T00:30:00+03:00");
        assertEquals(paris.millis, moscow.millis);
        assertFalse(paris.isSameDayAs(moscow));
        // 00:10 and 23:30 on the 20th at the same offset fall on one day.
        assertTrue(paris.isSameDayAs(ZonedInstant.parse("2017-06-20T00:10:00+02:00")));
    }

    @Test
    public void keepsWholeSecondsAndWholeMinutes() {
        // 1999 ms becomes 1000: the fraction of a second is dropped, not rounded up.
        assertEquals(1000, Instant.of(1999).millis);
        DateComponents date = DateComponents.parse("2017-06-20T08:30:45Z");
        // The 45 seconds are cut to 00, and the Z comes back as +00:00.
        assertEquals("2017-06-20T08:30:00+00:00", date.format());
    }
}
