/*
 * Checks the trip companion from start to finish. Booking a trip makes it schedule a boarding
 * alarm, and planned updates run at chosen times post a single notification whose title changes
 * from boarding to arrival. WorkManager is started through TripsFixture, and the test waits for
 * the unique "update_notification" work and the matching alarm before it reads the segment times
 * from the provider. The notification and alarm managers are Robolectric shadows, so counts and
 * trigger times are read from them directly.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.content.CompanionReceiver;
import com.raldatra.android.feature.companion.CompanionScheduler;
import com.raldatra.android.provider.ProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CompanionJobTest {

    /**
     * True only when the unique work has at least one record and the first one is in a finished
     * state; an empty list means nothing has been enqueued yet. The blocking get on the future is
     * wrapped so the waitFor lambda need not declare checked exceptions.
     */
    private static boolean finished(Context context, String work) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(work).get();
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scheduled alarm that wakes the companion with the data (other parts of the app set alarms of their own). */
    private static ShadowAlarmManager.ScheduledAlarm boardingAlarm(AlarmManager alarms, android.net.Uri data) {
        // Matches alarms by the data Uri of the pending intent's saved intent and skips alarms
        // that have no operation; null is returned when none matches, so the caller can keep
        // polling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && data.equals(shadowOf(alarm.operation).getSavedIntent().getData())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void upcomingTripSetsTheBoardingAlarmAndShowsItsNotificationsWhenTheyCome() {
        Application app = RuntimeEnvironment.getApplication();
        TripsFixture.startWorkManager();
        Account2 account = TripsFixture.signIn();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // The trip lands in the provider; the account's companion asks for an update (debounced on the main thread).
        TripsFixture.bookTrip(account, true);
        // Advancing the main looper by a second lets the debounced update request fire; without
        // this, the update work would not be enqueued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The alarm wakes the companion when boarding starts: 20 minutes and the boarding period before departure.
        android.net.Uri boundReached = CompanionReceiver.createBoundReachedIntent(app, account.getUserId()).getData();
        TripsFixture.waitFor("the update and the alarm", () -> finished(app, "update_notification")
                && boardingAlarm(alarms, boundReached) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = boardingAlarm(alarms, boundReached);
        long arrival;
        try (Cursor segment = app.getContentResolver().query(ProviderContract.Users.alarmableSegmentsUri(account.getUserId()),
                new String[] {"segment_departure_date", "segment_boarding_period", "segment_arrival_date"}, null, null,
                "segment_departure_date")) {
            assertTrue(segment.moveToFirst());
            // Example: with departure at T and a boarding period of 900000 ms, the trigger is T
            // minus 1200000 ms minus 900000 ms; the query is sorted by departure date, so the
            // first row is the earliest segment.
            assertEquals(segment.getLong(0) - TimeUnit.MINUTES.toMillis(20) - segment.getLong(1), alarm.getTriggerAtMs());
            arrival = segment.getLong(2);
        }
        // Ten days ahead: nothing to show yet.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The alarm's time has come: the planned update at that time shows the boarding notification.
        CompanionScheduler.INSTANCE.schedulePlannedUpdate(account.getUserId(), true, alarm.getTriggerAtMs());
        TripsFixture.waitFor("the boarding notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        String boarding = title(shadowOf(notifications).getAllNotifications().get(0));

        // Just after arrival: the same notification tells of the arrival.
        CompanionScheduler.INSTANCE.schedulePlannedUpdate(account.getUserId(), true, arrival + 60_000L);
        TripsFixture.waitFor("the arrival notification",
                () -> !boarding.equals(title(shadowOf(notifications).getAllNotifications().get(0))));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so the
        // title comparison in the arrival wait keeps working.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
