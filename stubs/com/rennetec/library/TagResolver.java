// Stand-in for the proximity SDK's own TagResolver (missing from the tree): resolves a scanned tag code on the
// SDK's server and runs (or, for a scheduled scan, notifies) the tag's campaign.
package com.rennetec.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.UUID;

public class TagResolver {
    private final Context context;
    private final RestClient restClient;

    public TagResolver(Context context, RestClient restClient) {
        this.context = context;
        this.restClient = restClient;
    }

    public ServerTag resolve(String code) {
        return code == null ? null : restClient.fetchTag(code);
    }

    public void handle(ServerTag tag, ActionHandler handler, String uuid, boolean notification) {
        CampaignEvent event = tag.getScanEvent();
        if (event == null || event.getAction() == null) {
            return;
        }
        if (notification) {
            ProximityNotification payload = new ProximityNotification(tag, event, UUID.fromString(uuid), 1);
            Intent intent = new Intent(context, ProximityActivity.class).setAction("proximity-notification")
                    .putExtra("proximityNotification", payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, tag.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("proximity", "Nearby offers",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(uuid, tag.getId(), new NotificationCompat.Builder(context, "proximity")
                    .setSmallIcon(android.R.drawable.stat_notify_more).setContentTitle(tag.getName())
                    .setContentIntent(pending).setAutoCancel(true).build());
            return;
        }
        handler.logEvent(tag.getId(), uuid, 0, event.getEventType());
        handler.processAction("1", tag, event.getAction());
    }
}
