package com.raldatra.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.aj;
import android.support.v4.app.al;
import android.support.v4.app.an;
import android.support.v4.app.aq;
import android.support.v4.app.bc;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.raldatra.android.a.ReminderNotifier;
import com.raldatra.android.a.NotifierFactory;
import com.raldatra.android.a.WearableListenerBase;
import com.raldatra.android.d.TextBuilder;
import com.raldatra.android.e.LogTags;
import com.raldatra.android.e.UriIdReader;
import com.raldatra.android.e.UriPathReader;
import com.google.android.gms.wearable.j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WearableListenerService extends WearableListenerBase {

  private static final String TAG = LogTags.makeLogTag(WearableListenerService.class);

  public WearableListenerService() {
    super(TAG);
    // Redelivery is requested so an intent interrupted by the process being killed is delivered
    // again.
    setIntentRedelivery(true);
  }

  private ReminderNotifier notifier;

  @Override
  public void onCreate() {
    super.onCreate();
    notifier = NotifierFactory.create(this);
  }

  @Override
  protected void handleShowReminder(Uri uri, j dataMap) {
    // Only the "show-reminder" path produces a notification; any other path, or a null one, is
    // ignored.
    final String path = UriPathReader.getPath(uri);
    if (path == null) {
      return;
    }

    switch (path) {
      case "show-reminder": {
        String notificationId = UriIdReader.getId(uri);
        // The id from the URI is the notification tag, so it must be non-empty to be shown and
        // later cancelled.
        if (TextUtils.isEmpty(notificationId)) {
          return;
        }

        final String pnrId = dataMap.c("arg:pnrId");
        final String folderId = dataMap.c("arg:folderId");
        final String aztec = dataMap.c("arg:aztecDataUri");

        Bundle extras = new Bundle();
        // The "android.showWhen" extra set to false hides the timestamp, although the departure
        // time is still passed as the notification time.
        extras.putBoolean("android.showWhen", false);

        final Notification notification = new aq(this).a(true)
            .a(extras)
            .a(dataMap.b("arg:departureWhen"))
            .c(1)
            .b(-1)
            .a(R.drawable.ic_launcher)
            .a(buildReminderTitle(dataMap))
            .b(buildReminderText(dataMap))
            .a(createDismissAction(notificationId))
            .a(new bc().a(
                    BitmapFactory.decodeResource(getResources(), R.drawable.skyline))
                    .a(buildActions(aztec, pnrId, folderId)))
            .b();

        // The tag and the id 51966 together identify the notification. handleDismissReminder must
        // use the same pair, and reusing a tag replaces the earlier notification.
        notifier.show(notificationId, 51966, notification);
        return;
      }
    }
  }

  @Override
  protected void handleDismissReminder(Uri uri, j dataMap) {
    // Dismissal uses the same "show-reminder" URI that was used to show the reminder, so the id
    // read here is the tag passed to notifier.show.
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

        // The id 51966 must match the one used in handleShowReminder, or the cancel finds nothing.
        notifier.cancel(notificationId, 51966);
        return;
      }
    }
  }

  private CharSequence buildReminderTitle(j dataMap) {
    // The spans are pushed and then popped in reverse order, so both size and colour cover only
    // the station names.
    return new TextBuilder().pushSpan(new AbsoluteSizeSpan(
            getResources().getDimensionPixelSize(R.dimen.font_size_large)))
        .pushSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)))
        .append(dataMap.c("arg:departureStationName"))
        .append('-')
        .append(dataMap.c("arg:arrivalStationName"))
        .popSpan()
        .popSpan()
        .build();
  }

  private CharSequence buildReminderText(j dataMap) {
    final Resources res = getResources();
    // Each group of spans is popped before the next is pushed. The departure line is medium size,
    // and the train and seat lines are small.
    return new TextBuilder().pushSpan(new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.font_size_medium)))
        .pushSpan(new ForegroundColorSpan(res.getColor(R.color.gray)))
        .append(getString(R.string.departs_x, dataMap.c("arg:departureTime")))
        .append('\n')
        .popSpan()
        .popSpan()
        .pushSpan(new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.font_size_small)))
        .pushSpan(new ForegroundColorSpan(res.getColor(R.color.gray)))
        .append(dataMap.c("arg:trainName"))
        .append('\n')
        .append(dataMap.c("arg:seatDescription"))
        .popSpan()
        .popSpan()
        .build();
  }

  private PendingIntent createDismissAction(String notificationId) {
    final Intent intent = ReminderActionsService.createDismissIntent(this, notificationId);
    // Request code 0 and FLAG_UPDATE_CURRENT mean intents that differ only in extras share one
    // PendingIntent, and the newest extras overwrite the older ones.
    return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private List<aj> buildActions(String aztec, String pnrId, String folderId) {
    final List<aj> actions = new ArrayList<>();

    // The barcode action is added only when aztec data exists. The open action is always added and
    // comes last.
    if (!TextUtils.isEmpty(aztec)) {
      actions.add(createBarcodeAction(aztec));
    }
    actions.add(createOpenAction(pnrId, folderId));
    return Collections.unmodifiableList(actions);
  }

  private aj createBarcodeAction(String aztecData) {
    final Intent intent = BarcodeActivity.createIntent(this, aztecData);
    final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    // The barcode action is built with a.(true) and the open action with a.(false); this flag is
    // the only difference between the two builders.
    return new al(R.drawable.ic_action_show_barcode, getString(R.string.display_barcode),
        pendingIntent).a(new an().a(true)).b();
  }

  private aj createOpenAction(String pnrId, String folderId) {
    final Intent intent = ReminderActionsService.createOpenIntent(this, pnrId, folderId);
    final PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    return new al(R.drawable.ic_action_open_reminder, getString(R.string.open_on_phone),
        pendingIntent).a(new an().a(false)).b();
  }
}
