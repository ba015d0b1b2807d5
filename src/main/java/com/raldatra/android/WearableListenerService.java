/*
 * Listens for data-layer events and mirrors "show-reminder" data items as notifications: a changed
 * item posts a notification built from its data map, and a deleted item cancels it, both keyed by
 * the id read from the item's URI. onCreate must run before any event so that notifier is set. The
 * notification's delete intent and open action start ReminderActionsService, which deletes the
 * same show-reminder item or sends the open request; an optional barcode action starts
 * BarcodeActivity instead.
 */
package com.raldatra.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;

import com.raldatra.android.common.DataEventListener;
import com.raldatra.android.common.NotificationSender;
import com.raldatra.android.common.NotificationSenderFactory;
import com.raldatra.android.e.UriIdReader;
import com.raldatra.android.e.UriPathReader;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.util.LogUtils;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WearableListenerService extends DataEventListener {

  private static final String TAG = LogUtils.makeLogTag(WearableListenerService.class.getSimpleName());

  public WearableListenerService() {
    super(TAG);
  }

  /**
   * Created in onCreate and shared by both event handlers for posting and cancelling.
   */
  private NotificationSender notifier;

  @Override
  public void onCreate() {
    super.onCreate();
    notifier = NotificationSenderFactory.create(this);
  }

  @Override
  protected void onDataEventChanged(Uri uri, DataMap dataMap) {
    // A null path is ignored, and any path other than "show-reminder" falls through the switch
    // without effect.
    final String path = UriPathReader.getPath(uri);
    if (path == null) {
      return;
    }

    switch (path) {
      case "show-reminder": {
        String notificationId = UriIdReader.getId(uri);
        // Without an id there is no tag to post or cancel under, so the event is skipped.
        if (TextUtils.isEmpty(notificationId)) {
          return;
        }

        final String pnrId = dataMap.getString("arg:pnrId");
        final String folderId = dataMap.getString("arg:folderId");
        // When the item has no barcode data this stays empty or null, and buildActions then leaves
        // out the barcode action.
        final String aztec = dataMap.getString("arg:aztecDataUri");

        Bundle extras = new Bundle();
        // Hides the timestamp while setWhen below still records the departure time on the
        // notification.
        extras.putBoolean("android.showWhen", false);

        // Priority 1 is the high priority level and defaults -1 turns on every default (sound,
        // vibration, lights); auto-cancel removes the notification when it is tapped.
        final Notification notification = new NotificationCompat.Builder(this).setAutoCancel(true)
            .addExtras(extras)
            .setWhen(dataMap.getLong("arg:departureWhen"))
            .setPriority(1)
            .setDefaults(-1)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(buildReminderTitle(dataMap))
            .setContentText(buildReminderText(dataMap))
            .setDeleteIntent(createDismissAction(notificationId))
            .extend(new NotificationCompat.WearableExtender().setBackground(
                    BitmapFactory.decodeResource(getResources(), R.drawable.skyline))
                    .addActions(buildActions(aztec, pnrId, folderId)))
            .build();

        // The tag and the id 51966 together identify the notification. onDataEventDeleted must
        // use the same pair, and reusing a tag replaces the earlier notification.
        notifier.postNotification(notificationId, 51966, notification);
        return;
      }
    }
  }

  @Override
  protected void onDataEventDeleted(Uri uri, DataMap dataMap) {
    final String path = UriPathReader.getPath(uri);
    if (path == null) {
      return;
    }

    switch (path) {
      case "show-reminder": {
        String notificationId = UriIdReader.getId(uri);
        if (TextUtils.isEmpty(notificationId)) {
          return;
        }

        // The id 51966 must match the one used in onDataEventChanged, or the cancel finds nothing.
        notifier.cancelNotification(notificationId, 51966);
        return;
      }
    }
  }

  /**
   * Both spans are opened before the station names and closed after them, so size and colour cover
   * the whole title; departure A and arrival B give "A-B".
   */
  private CharSequence buildReminderTitle(DataMap dataMap) {
    return new SpannedBuilder().openSpan(new AbsoluteSizeSpan(
            getResources().getDimensionPixelSize(R.dimen.font_size_large)))
        .openSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)))
        .append(dataMap.getString("arg:departureStationName"))
        .appendChar('-')
        .append(dataMap.getString("arg:arrivalStationName"))
        .closeSpan()
        .closeSpan()
        .build();
  }

  /**
   * Builds two styled blocks: a medium gray "departs" line ending in a newline, then small gray
   * train name and seat description on separate lines.
   */
  private CharSequence buildReminderText(DataMap dataMap) {
    final Resources res = getResources();
    return new SpannedBuilder().openSpan(new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.font_size_medium)))
        .openSpan(new ForegroundColorSpan(res.getColor(R.color.gray)))
        .append(getString(R.string.departs_x, dataMap.getString("arg:departureTime")))
        .appendChar('\n')
        .closeSpan()
        .closeSpan()
        .openSpan(new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.font_size_small)))
        .openSpan(new ForegroundColorSpan(res.getColor(R.color.gray)))
        .append(dataMap.getString("arg:trainName"))
        .appendChar('\n')
        .append(dataMap.getString("arg:seatDescription"))
        .closeSpan()
        .closeSpan()
        .build();
  }

  private PendingIntent createDismissAction(String notificationId) {
    final Intent intent = ReminderActionsService.createDismissIntent(this, notificationId);
    // The request code is derived from the notification id, so each reminder keeps its own
    // PendingIntent and FLAG_UPDATE_CURRENT only refreshes the extras for the same id.
    return PendingIntent.getService(this, notificationId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * The barcode action comes first and only when barcode data is present; the open action is added
   * every time, so the list has one or two entries.
   */
  private List<NotificationCompat.Action> buildActions(String aztec, String pnrId, String folderId) {
    final List<NotificationCompat.Action> actions = new ArrayList<>();

    if (!TextUtils.isEmpty(aztec)) {
      actions.add(createBarcodeAction(aztec));
    }
    actions.add(createOpenAction(pnrId, folderId));
    return Collections.unmodifiableList(actions);
  }

  private NotificationCompat.Action createBarcodeAction(String aztecData) {
    final Intent intent = BarcodeActivity.createIntent(this, aztecData);
    // The request code is taken from the barcode data, so reminders with different barcodes keep
    // separate PendingIntents.
    final PendingIntent pendingIntent = PendingIntent.getActivity(this, aztecData.hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    // The barcode action hints that it launches an activity and the open action that it does not;
    // this flag is the only difference between the two builders.
    return new NotificationCompat.Action.Builder(R.drawable.ic_action_show_barcode, getString(R.string.display_barcode),
        pendingIntent).extend(new NotificationCompat.Action.WearableExtender().setHintLaunchesActivity(true)).build();
  }

  private NotificationCompat.Action createOpenAction(String pnrId, String folderId) {
    // If either id is null or empty, ReminderActionsService drops this command when it runs.
    final Intent intent = ReminderActionsService.createOpenIntent(this, pnrId, folderId);
    // The separator keeps id pairs apart: ("a","bc") gives "a|bc" and ("ab","c") gives "ab|c", two
    // different strings and thus usually different request codes.
    final PendingIntent pendingIntent = PendingIntent.getService(this, (pnrId + "|" + folderId).hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    return new NotificationCompat.Action.Builder(R.drawable.ic_action_open_reminder, getString(R.string.open_on_phone),
        pendingIntent).extend(new NotificationCompat.Action.WearableExtender().setHintLaunchesActivity(false)).build();
  }
}
