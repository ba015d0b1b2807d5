/*
 * Builds a Notifier whose notify and cancel pass tag and id straight through to a
 * NotificationManagerCompat obtained once from the given context.
 */
package com.raldatra.android.app;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotifierFactory {

    public static Notifier create(Context context) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return new Notifier() {
            @Override
            public void notify(String tag, int id, Notification notification) {
                // The same tag and id pair later cancels this notification.
                notificationManager.notify(tag, id, notification);
            }

            @Override
            public void cancel(String tag, int id) {
                notificationManager.cancel(tag, id);
            }
        };
    }
}
