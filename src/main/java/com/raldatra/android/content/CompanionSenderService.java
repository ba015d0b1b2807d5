/*
 * Pushes companion data to the wearable data layer from queued work. onCreate builds one
 * GoogleApiClient for the Wearable API. Each queued intent then waits up to five seconds to
 * connect and, by action, writes an open-application item, writes a companion item at its
 * deep-link path, or deletes a companion's items. A failed or suspended connection stops the
 * current work and disconnects the client, as does onDestroy. The wake lock attached to the intent
 * is released in a finally block after each job.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import com.raldatra.android.common.WakeLockManager;
import com.raldatra.android.companion.CompanionUris;
import com.raldatra.android.util.DeepLinks;
import com.raldatra.android.util.Logger;

import java.util.concurrent.TimeUnit;

public class CompanionSenderService extends JobIntentService {

    private static final String logTag = Logger.truncateTag(CompanionSenderService.class.getSimpleName());

    /**
     * Only logs on connect. A suspension stops the current work, which disconnects the client.
     */
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Logger.logDebug(logTag, "CompanionSenderService onConnected()");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.logDebug(logTag, " CompanionSenderService onConnectionSuspended("+ cause +")");
            CompanionSenderService.this.onStopCurrentWork();
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = this::onConnectionFailedHandler;

    /**
     * Result callback shared by both put requests: a failed status is logged with its message, and
     * nothing is retried.
     */
    private static void checkDataItemResult(final DataApi.DataItemResult result) {
        if (!result.getStatus().isSuccess()) {
            Logger.logError(logTag, "Failed to set the data: " + result.getStatus().getStatusMessage());
        }
    }

    /**
     * The trip and companion ids travel in the data URI and are read back in handleWork.
     */
    public static Intent createDeleteCompanionIntent(final Context context, final String tripId, final String companionId) {
        return new Intent(context, CompanionSenderService.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.DELETE_COMPANION")
            .setData(CompanionUris.notificationUri(tripId, companionId));
    }

    /**
     * Asks the other side of the data layer to open the application (the phone's WearableListenerService reads the
     * item's path as its "open-application" deep link).
     */
    public static Intent createOpenApplicationIntent(final Context context) {
        return new Intent(context, CompanionSenderService.class)
            .setAction("com.raldatra.android.action.OPEN_APPLICATION");
    }

    static final String OPEN_APPLICATION_PATH = "/open-application";

    private void sendOpenApplication() {
        // setUrgent asks the data layer to deliver the item right away instead of batching it.
        final PutDataMapRequest putRequest = PutDataMapRequest.create(OPEN_APPLICATION_PATH).setUrgent();
        // Timestamp so that every request differs from the previous one
        putRequest.getDataMap().putLong("AbandonAllHopeYeWhoEnterHere", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(googleApiClient, putRequest.asPutDataRequest())
            .setResultCallback(CompanionSenderService::checkDataItemResult);
    }

    /**
     * The companion content goes in as a Bundle extra, which sendCompanion merges into the data
     * map.
     */
    public static Intent createSendCompanionIntent(final Context context, final String tripId, final String companionId, final Bundle bundle) {
        return new Intent(context, CompanionSenderService.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.SEND_COMPANION")
            .putExtra("com.raldatra.android.extra.COMPANION", bundle)
            .setData(CompanionUris.notificationUri(tripId, companionId));
    }

    private void sendCompanion(final String tripId,
                               final String companionId,
                               final Intent intent) {
        // A missing id or a missing bundle drops the request without writing anything.
        final Bundle bundle = intent.getBundleExtra("com.raldatra.android.extra.COMPANION");

        if (tripId == null || companionId == null || bundle == null) {
            return;
        }

        // The item path comes from the companion deep link, so each trip and companion pair maps
        // to its own item.
        final String path = DeepLinks.DeepLinkPaths.showCompanionPath(tripId, companionId);
        final PutDataMapRequest putRequest = PutDataMapRequest.create(path).setUrgent();
        final DataMap dataMap = putRequest.getDataMap();
        // Copies every Bundle entry into the DataMap before the timestamp key is added.
        dataMap.putAll(DataMap.fromBundle(bundle));
        // Timestamp so that every data item is unique
        dataMap.putLong("AbandonAllHopeYeWhoEnterHere", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(googleApiClient, putRequest.asPutDataRequest())
            .setResultCallback(CompanionSenderService::checkDataItemResult);
    }

    private void deleteCompanion(final String tripId, final String companionId) {
        if (tripId == null || companionId == null) {
            return;
        }

        // Path segments run show-companion, companion id, user, trip id; deleteDataItems removes
        // the data items matching this URI.
        final Uri uri = new Uri.Builder()
            .scheme("wear")
            .appendPath("show-companion")
            .appendPath(companionId)
            .appendPath("user")
            .appendPath(tripId)
            .build();

        Wearable.DataApi.deleteDataItems(googleApiClient, uri)
            .setResultCallback(CompanionSenderService::handleDeleteResult);
    }

    private static void handleDeleteResult(DataApi.DeleteDataItemsResult deleteDataItemResult) {
    }

    /**
     * Disconnects only when the client exists and it is not connecting, so it is safe to call
     * from both onDestroy and onStopCurrentWork().
     */
    private void disconnectClient() {
        // A client that is still connecting is left as it is.
        if (googleApiClient != null && !googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Created in onCreate, so it is set before any work is handled.
     */
    private GoogleApiClient googleApiClient;

    public static void enqueueWork(Context context, Intent work) {
        // 1002 is the job id this service is queued under; FcmRegistrationService uses 1001.
        enqueueWork(context, CompanionSenderService.class, 1002, work);
    }

    private void onConnectionFailedHandler(ConnectionResult connectionResult) {
        Logger.logDebug(logTag, "onConnectionFailed(" + connectionResult + ")");
        onStopCurrentWork();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            handleWork(intent);
        } finally {
            // The wake lock the sender attached (if any) is held until the work is done.
            WakeLockManager.getInstance(this).releaseFromIntent(intent);
        }
    }

    private void handleWork(Intent intent) {
        // Blocks the worker thread for at most five seconds. An unconnected client or a null
        // action ends the job with nothing sent.
        googleApiClient.blockingConnect(5, TimeUnit.SECONDS);

        if (! googleApiClient.isConnected() || intent.getAction() == null) {
            return;
        }
        // Opening the application names no trip nor companion.
        if ("com.raldatra.android.action.OPEN_APPLICATION".equals(intent.getAction())) {
            sendOpenApplication();
            return;
        }

        try {
            final Uri data = intent.getData();
            final String companionId = CompanionUris.extractCompanionId(data);
            final String tripId = CompanionUris.extractTripId(data);

            // Actions other than SEND_COMPANION and DELETE_COMPANION match no case and are
            // ignored.
            switch (intent.getAction()) {
                case "com.raldatra.android.action.SEND_COMPANION":
                    sendCompanion(tripId, companionId, intent);
                    break;
                case "com.raldatra.android.action.DELETE_COMPANION":
                    deleteCompanion(tripId, companionId);
                    break;
            }
        } catch (Exception e) {
            // Errors are only logged and the work is dropped
            Logger.logError(logTag, "error while processing action on " + intent.getAction());
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        disconnectClient();
        return super.onStopCurrentWork();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The connection callbacks and the failure listener are registered here, so suspension and
        // failure both route into onStopCurrentWork.
        googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(Wearable.API)
            .addConnectionCallbacks(connectionCallbacks)
            .addOnConnectionFailedListener(connectionFailedListener)
            .build();
    }

    @Override
    public void onDestroy() {
        disconnectClient();
        super.onDestroy();
    }
}
