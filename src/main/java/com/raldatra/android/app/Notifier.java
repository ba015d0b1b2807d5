package com.raldatra.android.app;

import android.app.Notification;

/**
 * A wrapper around NotificationManager to ease the use of notifications
 */
public interface Notifier {

    /**
     * Tag and id together identify a notification, so cancel must use the same pair.
     */
    void notify(String tag, int id, Notification notification);

    void cancel(String tag, int id);
}
