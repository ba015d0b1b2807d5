// Stand-in for the proximity SDK's own ScanScheduler (missing from the tree): tag scans scheduled with the
// alarm manager (ProximityActivity "application-scan-action"), cancelled by code.
package com.rennetec.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class ScanScheduler {
    private static ScanScheduler instance;

    private final Set<String> scheduled = new HashSet<>();

    public static synchronized ScanScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ScanScheduler();
        }
        return instance;
    }

    private static PendingIntent scanIntent(Context context, String code) {
        Intent intent = new Intent(context, ProximityActivity.class).setAction("application-scan-action")
                .putExtra("code", code).putExtra("as-notification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, code.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public synchronized void scheduleScan(Context context, String code, long atMillis) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, atMillis, scanIntent(context, code));
        scheduled.add(code);
    }

    public synchronized void cancelScan(Context context, String code) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(scanIntent(context, code));
        scheduled.remove(code);
    }

    public synchronized boolean isScheduled(String code) {
        return scheduled.contains(code);
    }
}
