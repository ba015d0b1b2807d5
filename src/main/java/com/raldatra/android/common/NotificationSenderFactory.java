/*
 * Builds a NotificationSender that forwards posts and cancels to the platform notification manager
 * through NotificationManagerCompat.
 */
package com.raldatra.android.common;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationSenderFactory {
    /**
     * @param context the context used to reach the notification manager.
     * @return an instance of {@code NotificationSender}.
     */
    public static NotificationSender create(Context context) {
        // The manager is looked up once per create call and captured by the returned sender, so
        // every post and cancel on that sender goes to the same manager.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return new NotificationSender() {
            @Override
            public void cancelNotification(String tag, int id) {
                notificationManager.cancel(tag, id);
            }

            @Override
            public void postNotification(String tag, int id, Notification notification) {
                notificationManager.notify(tag, id, notification);
            }
        };
    }
}
