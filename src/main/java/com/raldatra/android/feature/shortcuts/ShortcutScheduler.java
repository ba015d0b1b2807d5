/*
 * Keeps a single exact alarm that fires ShortcutsReceiver at the next trip's stored time,
 * replacing any earlier alarm on each call.
 */
package com.raldatra.android.feature.shortcuts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.raldatra.android.util.stream.Stream;

import java.util.List;

public final class ShortcutScheduler implements ShortcutListener {
    @Override
    public void apply(Context context, List<ShortcutItem> shortcutItems) {
        final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

        if (alarmManager == null) {
            return;
        }

        // Request code 0 and the same intent match the previous PendingIntent, so the cancel below
        // removes the alarm set last time; with no next-trip item, none remains.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                ShortcutsReceiver.createIntent(context),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        alarmManager.cancel(pendingIntent);

        final ShortcutItem item = Stream.of(shortcutItems)
                .filter(NextTripShortcut.nextTripFilter)
                .findFirst();

        // instanceof is false for a null result, so no alarm is set without a next-trip item; an
        // RTC alarm does not wake the device.
        if (item instanceof NextTripShortcut) {
            alarmManager.setExact(AlarmManager.RTC, ((NextTripShortcut) item).getDepartureTime(), pendingIntent);
        }
    }
}
