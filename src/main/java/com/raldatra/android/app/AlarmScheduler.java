/*
 * Contract for scheduling and cancelling a PendingIntent alarm.
 */
package com.raldatra.android.app;

import android.app.PendingIntent;

public interface AlarmScheduler {

    void set(int type, long triggerAtMillis, PendingIntent operation);

    void cancel(PendingIntent operation);

}
