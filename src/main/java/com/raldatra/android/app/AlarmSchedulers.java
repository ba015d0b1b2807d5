package com.raldatra.android.app;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.raldatra.android.util.BuildVersion;

/**
 * Factory class to get a {@link AlarmScheduler}. It is configured differently based on the version of the OS.
 */
public final class AlarmSchedulers {

    /**
     * The returned scheduler picks the strictest alarm the OS version supports.
     */
    public static AlarmScheduler create(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        return new AlarmScheduler() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void set(int type, long triggerAtMillis, PendingIntent operation) {
                // Version checks come before each API call; @TargetApi only silences lint.
                if (BuildVersion.isMarshmallowOrLater()) {
                    // On M+, use an exact alarm that also fires while idle
                    alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
                } else if (BuildVersion.isKitKatOrLater()) {
                    // On KitKat+, use an exact alarm
                    alarmManager.setExact(type, triggerAtMillis, operation);
                } else {
                    // On older devices, use the regular alarm set feature
                    alarmManager.set(type, triggerAtMillis, operation);
                }
            }

            @Override
            public void cancel(PendingIntent operation) {
                alarmManager.cancel(operation);
            }
        };
    }
}
