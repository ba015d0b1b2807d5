package com.raldatra.android.common;

import android.app.Notification;

/**
 * The public contract of an object allowed to display notifications for an application.
 */
public interface NotificationSender {

    /**
     * Cancels a notification.
     *
     * @param tag The tag assigned to the notification during #postNotification.
     * @param id  the id of the dismissible notification.
     */
    void cancelNotification(String tag, int id);

    /**
     * Display a notification.
     *
     * @param tag          A tag to give a readable name to the notification.
     * @param id           A unique Id for the notification.
     * @param notification The notification to be displayed (or updated if the id is the same).
     */
    void postNotification(String tag, int id, Notification notification);
}
