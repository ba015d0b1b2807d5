/*
 * Turns notification action intents into Wearable data-layer operations: opening a reminder writes
 * a data item holding the pnr and folder ids, and dismissing deletes the show-reminder item for a
 * notification id. onCreate builds and connects the GoogleApiClient, and onStartCommand queues
 * each intent with its startId and drains the queue only while connected, with onConnected
 * draining it again. Each send attaches a result callback that stops only its own startId, whereas
 * a connection failure shows an error screen and stops the whole service.
 */
package com.raldatra.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.raldatra.android.e.ContextProvider;
import com.raldatra.android.util.LogUtils;
import com.raldatra.android.util.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.LinkedList;
import java.util.Queue;

public class ReminderActionsService extends Service {

  /**
   * Package-visible so the static nested callback classes log under the same tag.
   */
  static final String TAG = LogUtils.makeLogTag(ReminderActionsService.class.getSimpleName());

  /**
   * The action and extra key must match the strings handleCommand switches on and reads, or the
   * command is dropped without anything being sent.
   */
  public static Intent createDismissIntent(Context context, String notificationId) {
    return new Intent(context, ReminderActionsService.class).setAction("com.raldatra.android.action.DISMISS_REMINDER")
        .putExtra("com.raldatra.android.extra.NOTIFICATION_ID", notificationId);
  }

  /**
   * Both ids must be non-empty when the command is handled, or handleCommand drops it.
   */
  public static Intent createOpenIntent(Context context, String pnrId, String folderId) {
    return new Intent(context, ReminderActionsService.class).setAction("com.raldatra.android.action.OPEN_REMINDER")
        .putExtra("com.raldatra.android.extra.PNR_ID", pnrId)
        .putExtra("com.raldatra.android.extra.FOLDER_ID", folderId);
  }

  /**
   * Commands wait here until drainPendingCommands runs while apiClient.isConnected() is true. They are
   * handled in arrival order, each keeping its own startId.
   */
  private final Queue<PendingCommand> pendingCommands = new LinkedList<>();

  /**
   * Created at field initialisation so both listeners exist before onCreate hands them to the
   * builder; each keeps a reference back to this service.
   */
  private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks(this);
  private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ConnectionFailedListener(this);
  /**
   * Assigned in onCreate, which runs before any onStartCommand, so it is set whenever a command
   * arrives.
   */
  private GoogleApiClient apiClient;

  @Override
  public void onCreate() {
    super.onCreate();

    //noinspection ResourceType
    apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
        .addOnConnectionFailedListener(connectionFailedListener)
        .addConnectionCallbacks(connectionCallbacks)
        .build();
    // connect returns before the connection is made, so commands started right after creation wait
    // in the queue until onConnected drains it.
    apiClient.connect();
  }

  @Override
  public void onDestroy() {
    // Commands still queued at this point are never sent.
    apiClient.disconnect();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not allowed.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Example: two taps before the connection is up queue startIds 1 and 2, and both are sent in
    // that order once onConnected runs.
    pendingCommands.add(new PendingCommand(intent, startId));
    // Commands are only processed while the client is connected.
    drainPendingCommands();

    // The service is not restarted if it gets killed.
    return START_NOT_STICKY;
  }

  /**
   * Package-visible so the connection callbacks can call it again. While apiClient.isConnected() is false,
   * nothing is removed from the queue.
   */
  final void drainPendingCommands() {
    if (apiClient.isConnected()) {
      while (!pendingCommands.isEmpty()) {
        // poll removes the head before it is handled, so a command is sent at most once even if
        // draining runs again from onConnected.
        handleCommand(pendingCommands.poll());
      }
    }
  }

  private void handleCommand(PendingCommand command) {
    Intent intent = command.intent;
    int startId = command.startId;

    final String action = intent.getAction();
    // An intent without an action is dropped without sending anything.
    if (action == null) {
      return;
    }

    // Any other action matches no case, so nothing is sent for it.
    switch (action) {
      case "com.raldatra.android.action.OPEN_REMINDER": {
        String pnrId = intent.getStringExtra("com.raldatra.android.extra.PNR_ID");
        String folderId = intent.getStringExtra("com.raldatra.android.extra.FOLDER_ID");
        // TextUtils.isEmpty is true for both null and "", so a missing extra also drops the
        // command.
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
    // The data item is written at the path returned by ContextProvider.openReminderPath(), and the
    // ids below travel in its data map.
    PutDataMapRequest request = PutDataMapRequest.create(ContextProvider.openReminderPath());

    // Set the data of the reminder to open.
    DataMap map = request.getDataMap();
    map.putString("arg:pnrId", pnrId);
    map.putString("arg:folderId", folderId);
    // A changing timestamp makes every request differ from the previous one.
    map.putLong("FuckYouGooglePlayServicesDevelopers", System.currentTimeMillis());

    // The write completes asynchronously; the callback carries this command's startId so only this
    // start is stopped when it reports.
    Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest()).setResultCallback(new OpenReminderCallback(this, startId));
  }

  private void sendDismissReminder(int startId, String notificationId) {
    // Example: notification id "abc" gives wear:/show-reminder/abc, the same path segment and id
    // that WearableListenerService reads from the URIs it handles.
    Uri uri = new Uri.Builder().scheme("wear").appendPath("show-reminder").appendPath(notificationId).build();
    Wearable.DataApi.deleteDataItems(apiClient, uri).setResultCallback(new DismissReminderCallback(this, startId));
  }

  /** A start command waiting for the client to connect. */
  private static final class PendingCommand {
    final Intent intent;
    /**
     * Kept so the result callback can call stopSelf for exactly this start.
     */
    final int startId;

    PendingCommand(Intent intent, int startId) {
      this.intent = intent;
      this.startId = startId;
    }
  }

  /** Once connected, the waiting commands are sent. */
  private static final class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    private final ReminderActionsService service;

    ConnectionCallbacks(ReminderActionsService service) {
      this.service = service;
    }

    @Override
    public void onConnected(Bundle bundle) {
      // Runs on every successful connection, so commands queued while connecting or after a
      // suspension are sent here.
      service.drainPendingCommands();
    }

    @Override
    public void onConnectionSuspended(int cause) {
      // Only logged; queued commands stay in the queue until onConnected drains it again.
      Logger.warn(TAG, "Connection suspended: " + cause);
    }
  }

  /** Without a connection the commands cannot be sent: the error is shown and the service stops. */
  private static final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    private final ReminderActionsService service;

    ConnectionFailedListener(ReminderActionsService service) {
      this.service = service;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
      Logger.logError(TAG, "Connection failed: " + result);
      // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service context
      // rather than from an Activity.
      service.startActivity(ConfirmationActivity.createErrorIntent(service, result.getErrorMessage())
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      // stopSelf() without an id stops the service whatever starts are still pending, so queued
      // commands are never sent.
      service.stopSelf();
    }
  }

  /** The open request reached the data layer: the watch confirms it, then this command ends. */
  private static final class OpenReminderCallback implements ResultCallback<DataApi.DataItemResult> {
    private final ReminderActionsService service;
    private final int startId;

    OpenReminderCallback(ReminderActionsService service, int startId) {
      this.service = service;
      this.startId = startId;
    }

    @Override
    public void onResult(@NonNull DataApi.DataItemResult result) {
      // A successful status shows the success screen; otherwise the status message is passed to
      // the error screen.
      final Intent confirmation = result.getStatus().isSuccess()
          ? ConfirmationActivity.createSuccessIntent(service)
          : ConfirmationActivity.createErrorIntent(service, result.getStatus().getStatusMessage());
      service.startActivity(confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      // stopSelf(startId) stops the service only if startId is the latest start. Example: with
      // commands 1 and 2 in flight, stopSelf(1) keeps it running and stopSelf(2) stops it.
      service.stopSelf(startId);
    }
  }

  /** The reminder's data item is deleted; its deletion event then removes the notification. */
  private static final class DismissReminderCallback implements ResultCallback<DataApi.DeleteDataItemsResult> {
    private final ReminderActionsService service;
    private final int startId;

    DismissReminderCallback(ReminderActionsService service, int startId) {
      this.service = service;
      this.startId = startId;
    }

    @Override
    public void onResult(@NonNull DataApi.DeleteDataItemsResult result) {
      // Unlike the open path, a failed dismiss is only logged and no confirmation screen is shown.
      if (!result.getStatus().isSuccess()) {
        Logger.logError(TAG, "Failed to dismiss the reminder: " + result.getStatus());
      }
      service.stopSelf(startId);
    }
  }
}
