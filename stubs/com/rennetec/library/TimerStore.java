// Stand-in for the proximity SDK's own TimerStore (missing from the tree): when application data, Wi-Fi
// networks and geofences are next due from the SDK's server (-1 never, 0 now), and whether the server put
// the SDK to sleep.
package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

public class TimerStore {
    private static TimerStore instance;

    private final Context context;
    private final SharedPreferences preferences;
    private long applicationDataLoadTime;
    private long wifiLoadTime;
    private long geofenceLoadTime;
    private boolean dormant;

    private TimerStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("proximity_timers", Context.MODE_PRIVATE);
        refresh();
    }

    public static synchronized TimerStore getInstance(Context context) {
        // One per application (a new application, as in tests, gets its own).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TimerStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void refresh() {
        applicationDataLoadTime = preferences.getLong("app_data", 0);
        wifiLoadTime = preferences.getLong("wifi", 0);
        geofenceLoadTime = preferences.getLong("geofence", 0);
        dormant = preferences.getBoolean("dormant", false);
    }

    private static boolean isDue(long time, long now) {
        return time >= 0 && now >= time;
    }

    private static long delay(long time, long now) {
        return time < 0 ? Long.MAX_VALUE : Math.max(0, time - now);
    }

    public synchronized boolean isApplicationDataLoadDue(long now) {
        return isDue(applicationDataLoadTime, now);
    }

    public synchronized long getMinutesUntilApplicationDataLoad(long now) {
        long millis = delay(applicationDataLoadTime, now);
        return millis == Long.MAX_VALUE ? Long.MAX_VALUE / 60000 : millis / 60000;
    }

    public synchronized boolean isWifiLoadDue(long now) {
        return isDue(wifiLoadTime, now);
    }

    public synchronized long getWifiLoadDelay(long now) {
        return delay(wifiLoadTime, now);
    }

    public synchronized boolean isGeofenceLoadDue(long now) {
        return isDue(geofenceLoadTime, now);
    }

    public synchronized long getGeofenceLoadDelay(long now) {
        return delay(geofenceLoadTime, now);
    }

    public synchronized boolean isDormant() {
        return dormant;
    }

    public synchronized void setDormant(boolean value) {
        dormant = value;
        preferences.edit().putBoolean("dormant", value).apply();
    }

    public synchronized void setApplicationDataLoadTime(long time) {
        applicationDataLoadTime = time;
        preferences.edit().putLong("app_data", time).apply();
    }

    public synchronized void setWifiLoadTime(long time) {
        wifiLoadTime = time;
        preferences.edit().putLong("wifi", time).apply();
    }

    public synchronized void setGeofenceLoadTime(long time) {
        geofenceLoadTime = time;
        preferences.edit().putLong("geofence", time).apply();
    }
}
