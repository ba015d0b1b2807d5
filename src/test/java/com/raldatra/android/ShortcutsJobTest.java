/*
 * Checks that booking a trip makes the app publish its dynamic shortcuts, and that three
 * broadcasts each publish them again: the alarm set for the trip's end, the locale change and the
 * time change. Each round clears the shortcuts, sends one broadcast, then advances the main looper
 * two seconds before counting, so only a fresh publish can pass.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.feature.shortcuts.ShortcutsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsJobTest {

    /**
     * Keeps the ids in the manager's order, so the first assertion checks the order as well as the
     * ids.
     */
    private static List<String> published(ShortcutManager shortcuts) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo info : shortcuts.getDynamicShortcuts()) {
            ids.add(info.getId());
        }
        return ids;
    }

    @Test
    public void nextTripShortcutIsPublishedAndTheBroadcastsRenewIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TripsFixture.startWorkManager();
        Account2 account = TripsFixture.signIn();
        TripsFixture.bookTrip(account, true);
        // The application's shortcuts manager follows the account and the provider (a refresh a second after a change).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The next trip first, then the user's favourite travel.
        assertEquals(List.of("shortcut:nextTrip", "shortcut::favoriteTravel:paris-gare-de-lyon-lyon-part-dieu"), published(shortcuts));

        // The trip's end is planned as a broadcast to the receiver at its departure.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Only the actions are compared: the saved intent inside the alarm's pending intent counts
        // as the receiver's when it carries the same action as the receiver's own intent.
        assertEquals(ShortcutsReceiver.createIntent(app).getAction(), shadowOf(alarm.operation).getSavedIntent().getAction());

        // Whichever of the trip-ended alarm, the locale and the time broadcasts comes, the shortcuts are published again.
        shortcuts.removeAllDynamicShortcuts();
        // Sending the pending intent delivers the broadcast the alarm would deliver, without
        // moving the clock to the departure.
        alarm.operation.send();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, published(shortcuts).size());
        for (String action : new String[] {Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_TIME_CHANGED}) {
            shortcuts.removeAllDynamicShortcuts();
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // The action is the assertion's message, so a failure names the broadcast that did not
            // publish the shortcuts again.
            assertEquals(action, 2, published(shortcuts).size());
        }
    }
}
