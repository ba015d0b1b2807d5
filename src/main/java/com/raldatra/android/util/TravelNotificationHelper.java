/*
 * Maps a CompanionNotification onto a NotificationCompat builder, and attaches a pending intent
 * that opens PnrDetailsActivity for the given PNR and folder. Only buildNotification is public; it
 * calls createContentIntent once per build. The tracking path marks the opening as coming from a
 * companion notification.
 */
package com.raldatra.android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.raldatra.android.PnrDetailsActivity;
import com.raldatra.android.R;
import com.raldatra.android.companion.CompanionNotification;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.List;

/**
 * Builds the phone notification of a travel companion notice. The notice gives the texts, colour,
 * time and actions; a tap opens the trip (folder) of the PNR. Callers add their own flags and build.
 */
public final class TravelNotificationHelper {

    private final Context context;

    public TravelNotificationHelper(Context context) {
        // A null context fails here rather than at the first build.
        this.context = ObjectUtils.checkNotNullObject(context);
    }

    public NotificationCompat.Builder buildNotification(CompanionNotification notification, String pnrId, String folderId) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_status_capitaine)
                .setColor(notification.getColor())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContentText())
                .setSubText(notification.getSubtitle())
                .setWhen(notification.getWhen())
                .setShowWhen(true)
                .setOngoing(notification.isOngoing())
                .setGroup(notification.getGroupKey())
                .setContentIntent(createContentIntent(pnrId, folderId));

        final String bigText = notification.getBigText();
        // Without big text the notification has no expanded style. With it, the expanded view
        // shows the notice's content title above the big text.
        if (bigText != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(notification.getContentTitle())
                    .bigText(bigText));
        }

        final List<NotificationCompat.Action> actions = notification.getActions();
        // A null action list adds no buttons; otherwise the actions are added in list order.
        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }

        return builder;
    }

    private PendingIntent createContentIntent(String pnrId, String folderId) {
        final Intent intent = PnrDetailsActivity.pnrDetailsFolderIntent(context,
                new TrackingContext(TrackingPath.of("notification", "companion")), pnrId, folderId, false);
        // One pending intent per folder, so notifications of different trips open their own trip.
        final int requestCode = folderId != null ? folderId.hashCode() : 0;
        // Pending intent matching ignores extras, which is why the request code differs per
        // folder. FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent for the
        // same folder with this intent's, and FLAG_IMMUTABLE keeps receivers from changing them.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
