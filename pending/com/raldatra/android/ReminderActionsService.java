package com.raldatra.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.raldatra.android.e.ContextProvider;
import com.raldatra.android.e.LogTags;
import com.google.android.gms.common.api.f;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.s;

import java.util.LinkedList;
import java.util.Queue;

public class ReminderActionsService extends Service {

  static final String TAG = LogTags.makeLogTag(ReminderActionsService.class);

  /**
   * The dismiss and open intents differ by action, so their PendingIntents never replace one
   * another even with the same request code.
   */
  public static Intent createDismissIntent(Context context, String notificationId) {
    return new Intent(context, ReminderActionsService.class).setAction("com.raldatra.android.action.DISMISS_REMINDER")
        .putExtra("com.raldatra.android.extra.NOTIFICATION_ID", notificationId);
  }

  public static Intent createOpenIntent(Context context, String pnrId, String folderId) {
    return new Intent(context, ReminderActionsService.class).setAction("com.raldatra.android.action.OPEN_REMINDER")
        .putExtra("com.raldatra.android.extra.PNR_ID", pnrId)
        .putExtra("com.raldatra.android.extra.FOLDER_ID", folderId);
  }

  /**
   * Commands wait here until drainPendingCommands runs while apiClient.c() is true. They are
   * handled in arrival order, each keeping its own startId.
   */
  private final Queue<PendingCommand> pendingCommands = new LinkedList<>();

  private final com.google.android.gms.common.api.i connectionCallbacks = new ConnectionCallbacks(this);
  private final com.google.android.gms.common.api.h connectionFailedListener = new ConnectionFailedListener(this);
  private f apiClient;

  @Override
  public void onCreate() {
    super.onCreate();

    //noinspection ResourceType
    apiClient = new com.google.android.gms.common.api.g(this).a(s.f)
        .a(connectionFailedListener)
        .a(connectionCallbacks)
        .b();
    apiClient.a();
  }

  @Override
  public void onDestroy() {
    apiClient.b();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not allowed.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Queue first, then drain, so a command that arrives before the client is ready is kept rather
    // than dropped.
    pendingCommands.add(new PendingCommand(intent, startId));
    // Commands are only processed while the client is connected.
    drainPendingCommands();

    // The service is not restarted if it gets killed.
    return START_NOT_STICKY;
  }

  /**
   * Package-visible so the connection callbacks can call it again. While apiClient.c() is false,
   * nothing is removed from the queue.
   */
  final void drainPendingCommands() {
    if (apiClient.c()) {
      while (!pendingCommands.isEmpty()) {
        handleCommand(pendingCommands.poll());
      }
    }
  }

  private void handleCommand(PendingCommand command) {
    Intent intent = command.intent;
    int startId = command.startId;

    final String action = intent.getAction();
    // A null action cannot match any case, so the command is ignored.
    if (action == null) {
      return;
    }

    switch (action) {
      case "com.raldatra.android.action.OPEN_REMINDER": {
        String pnrId = intent.getStringExtra("com.raldatra.android.extra.PNR_ID");
        String folderId = intent.getStringExtra("com.raldatra.android.extra.FOLDER_ID");
        // Both ids are required; a null or empty value skips the request entirely.
        if (TextUtils.isEmpty(pnrId) || TextUtils.isEmpty(folderId)) {
          return;
        }
        sendOpenReminder(startId, pnrId, folderId);
        break;
      }

      case "com.raldatra.android.action.DISMISS_REMINDER": {
        String notificationId = intent.getStringExtra("com.raldatra.android.extra.NOTIFICATION_ID");
        if (TextUtils.isEmpty(notificationId)) {
          return;
        }
        sendDismissReminder(startId, notificationId);
        break;
      }
    }
  }

  private void sendOpenReminder(int startId, String pnrId, String folderId) {
    r request = r.a(ContextProvider.openReminderPath());

    // Set the data of the reminder to open.
    j map = request.a();
    map.a("arg:pnrId", pnrId);
    map.a("arg:folderId", folderId);
    // A changing timestamp makes every request differ from the previous one.
    map.a("FuckYouGooglePlayServicesDevelopers", System.currentTimeMillis());

    // The startId goes to the callback, which receives the result of this request.
    s.a.a(apiClient, request.b()).a(new OpenReminderCallback(this, startId));
  }

  private void sendDismissReminder(int startId, String notificationId) {
    // The path segment "show-reminder" must match the case in WearableListenerService. The
    // notification id becomes the last path segment, giving, for example,
    // wear:/show-reminder/<notificationId>.
    Uri uri = new Uri.Builder().scheme("wear").appendPath("show-reminder").appendPath(notificationId).build();
    s.a.a(apiClient, uri).a(new DismissReminderCallback(this, startId));
  }
}
