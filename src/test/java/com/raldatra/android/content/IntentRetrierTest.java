/*
 * Checks that IntentRetrier schedules a retry broadcast as an ELAPSED_REALTIME alarm, delayed by
 * an exponential backoff policy. It also checks that the retrier records the next retry index in
 * the intent and schedules nothing once the index passes the policy's limit. The alarm is read
 * back from Robolectric's shadow AlarmManager.
 */
package com.raldatra.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentRetrierTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void retryIsScheduledWithTheNextIndexUntilTheLimit() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        IntentRetrier retrier = new IntentRetrier(context, new IntentRetrier.ExponentialBackoffPolicy(1000L, 2));
        Intent intent = new Intent().setClassName(context, "com.raldatra.android.content.PnrsRefreshReceiver");

        // An intent that has never been retried reports no index, as -1.
        assertEquals(-1, IntentRetrier.getRetryIndex(intent));
        // retryWithBroadcast writes the next index into the intent it is given, which is why this
        // same object reports 3 afterwards.
        assertTrue(retrier.retryWithBroadcast(intent, 2));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Retry 2 waits 1000 * (1 + ln 2) ms of elapsed time.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // 1000 × (1 + 0.6931…) is 1693.1…, and the expected trigger time keeps only the whole
        // milliseconds.
        assertEquals(SystemClock.elapsedRealtime() + 1693L, alarm.getTriggerAtMs());
        assertEquals(3, IntentRetrier.getRetryIndex(intent));

        // Past the limit nothing more is scheduled.
        int scheduled = alarms.getScheduledAlarms().size();
        // The copy carries index 3. With the policy built from 1000 ms and 2, index 2 was still
        // accepted but index 3 is refused: false is returned and the alarm count is unchanged.
        assertFalse(retrier.retryWithBroadcast(new Intent(intent), 3));
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }
}
